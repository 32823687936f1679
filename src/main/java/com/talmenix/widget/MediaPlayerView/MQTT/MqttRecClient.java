/*
 * Subscribes to one MQTT topic through the Paho client and passes each arriving message to a
 * registered listener. Callers fill in broker, keys, group ID and topic parts with the setters,
 * then call init. init drops any earlier client, builds the topic, client ID and signed password,
 * connects and subscribes. After a dropped connection the callback retries connect and resubscribe
 * each second until connected.
 */
package com.talmenix.widget.MediaPlayerView.MQTT;

import android.content.Context;
import android.util.Log;

import com.talmenix.util.Util;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttRecClient {
    private String broker = null;
    private String acessKey = null;
    private String secretKey = null;
    private String topic = null;


    /**
     * Set up in init with one entry and reused by the reconnect loop and cancelSubscribe.
     */
    private String[] topicFilters;

    private int[] qos;

    private String FirTopic = null;
    private String secTopic = null;

    private String groupID = null;
    private MqttClient mqttClient = null;
    private MqttConnectOptions connOpts = null;
    private static String TAG = MqttRecClient.class.getSimpleName();


    private MqttRecMsgLisitener lisitener = null;
    private Context context;
    private String sign;


    public MqttRecClient(Context context) {
        this.context = context;
    }

    public void init() {
        // Closes a client left by an earlier init so a second call does not open a parallel
        // connection.
        cancelSubscribe();
        try {
            // FirTopic "live" with secTopic "42" gives "live/42/", trailing slash included; a null
            // or empty secTopic uses FirTopic alone.
            if (secTopic != null && !"".equals(secTopic)) {
                topic = FirTopic + "/" + secTopic + "/";
            } else {
                topic = FirTopic;
            }

            String DeviceID = Util.getDeviceID(context);
            String datefor = Util.getCurrentDate("YYYYMMDDHHMMSS");
            String consumerClientId = groupID + "@@@" + DeviceID + datefor;
            mqttClient = new MqttClient(broker, consumerClientId, new MemoryPersistence());
            connOpts = new MqttConnectOptions();
            // Only the text before the first "@@@", the group ID, is signed with secretKey for the
            // password; a null groupID becomes "null".
            sign = MacSignature.macSignature(consumerClientId.split("@@@")[0], secretKey);

            topicFilters = new String[1];
            topicFilters[0] = topic;

            qos = new int[1];
            qos[0] = 0;

            connOpts.setUserName(acessKey);
            connOpts.setServerURIs(new String[]{broker});
            connOpts.setPassword(sign.toCharArray());
            // A clean session makes the broker drop subscriptions on disconnect, so the reconnect
            // loop must subscribe again after connecting.
            connOpts.setCleanSession(true);
            connOpts.setKeepAliveInterval(100);

            mqttClient.setCallback(new MqttCallback() {
                public void connectionLost(Throwable cause) { // 连接丢失后，一般在这里面进行重连
                    Log.e(TAG, "mqttrec connection lost_rec" + cause.toString());
                    cause.printStackTrace();
                    // Blocks the Paho callback thread until connected; each failure is printed and
                    // retried after one second, and an interrupted sleep does not end the loop.
                    while (!mqttClient.isConnected()) {
                        try {
                            mqttClient.connect(connOpts);
                            mqttClient.subscribe(topicFilters, qos);
                        } catch (MqttException e) {
                            e.printStackTrace();
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                public void deliveryComplete(IMqttDeliveryToken token) { // 发布消息后，消息回执回调
                    Log.e(TAG, "deliveryComplete_rec" + token.getMessageId());
                }

                // The payload is decoded only for the log; the listener gets the raw MqttMessage.
                public void messageArrived(String topic, MqttMessage message) throws Exception { // 订阅主题消息回调

                    Log.e(TAG, "messageArrived:_rec" + topic + "------" + new String(message.getPayload()));

                    if (lisitener != null) {
                        lisitener.getMqttRecMsg(message);
                    }
                }
            });

            // Exceptions from here are caught below and only printed, so init returns normally
            // either way.
            mqttClient.connect(connOpts);
            mqttClient.subscribe(topicFilters, qos);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public void setFirTopic(String topic) {
        this.FirTopic = topic;
    }

    public void setSecTopic(String topic) {
        this.secTopic = topic;
    }

    public void setBroker(String broker) {
        this.broker = broker;
    }

    public void setAcessKey(String acessKey) {
        this.acessKey = acessKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    /**
     * Nulls the field after closing so repeated calls do nothing; if a step throws, the field
     * keeps the old client.
     */
    public void cancelSubscribe() {
        try {
            if (mqttClient != null) {
                mqttClient.unsubscribe(topicFilters);
                mqttClient.disconnect();
                mqttClient.close();
                mqttClient = null;
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    public void setMqttRecMsgLisitener(MqttRecMsgLisitener lisitener) {
        this.lisitener = lisitener;
    }

    public interface MqttRecMsgLisitener {
        public void getMqttRecMsg(MqttMessage message);
    }

}
