/*
 * Publishes text messages to one MQTT topic through the Paho client. Callers set broker, keys,
 * group ID and topic parts, then call init. init closes any earlier client, builds the topic,
 * client ID and signed password, and connects without subscribing. sendMessage then publishes to
 * that topic at QoS 0, and close disconnects and releases the client.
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

public class MqttSendClient {
    private String broker = null;
    private String acessKey = null;
    private String secretKey = null;
    private String topic = null;
    private String FirTopic = null;
    private String secTopic = null;
    private String groupID = null;
    private MqttClient mqttClient = null;
    private MqttConnectOptions connOpts = null;
    private Context context;
    private String sign;

    public MqttSendClient(Context context) {
        this.context = context;
    }

    public void init() {
        // Drops a client from an earlier init so re-running it keeps one connection.
        close();
        try {

            if (secTopic != null && !"".equals(secTopic)) {
                topic = FirTopic + "/" + secTopic + "/";
            } else {
                topic = FirTopic;
            }

            String DeviceID = Util.getDeviceID(context);
            String dateformat = Util.getCurrentDate("YYYYMMDDHHMMSS");
            // Group "G", device "D" and date "X" give "G@@@D_X"; the split below yields "G", which
            // alone is signed with secretKey for the password.
            String producerClientId = groupID + "@@@" + DeviceID + "_" + dateformat;
            mqttClient = new MqttClient(broker, producerClientId, new MemoryPersistence());
            connOpts = new MqttConnectOptions();
            sign = MacSignature.macSignature(producerClientId.split("@@@")[0], secretKey);
            connOpts.setUserName(acessKey);
            connOpts.setServerURIs(new String[]{broker});
            connOpts.setPassword(sign.toCharArray());

            // With a clean session and no subscriptions, the reconnect loop only needs to connect
            // again.
            connOpts.setCleanSession(true);
            connOpts.setKeepAliveInterval(100);
            mqttClient.setCallback(new MqttCallback() {
                public void connectionLost(Throwable cause) { // 连接丢失后，一般在这里面进行重连
                    Log.e("MqttManager", "mqttsend connection lost_send");
                    cause.printStackTrace();
                    // Blocks the Paho callback thread, retrying once a second until connected; an
                    // interrupted sleep does not stop it.
                    while (!mqttClient.isConnected()) {
                        try {
                            mqttClient.connect(connOpts);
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
                    Log.e("MqttManager", "deliveryComplete_send" + token.getMessageId());
                }

                // Only logs, since this client never subscribes to anything.
                public void messageArrived(String topic, MqttMessage message) throws Exception { // 订阅主题消息回调

                    Log.e("MqttManager", "messageArrived:_send" + topic + "------" + new String(message.getPayload()));
                }
            });

            // Any failure in init is caught below and only printed, so callers get no error back.
            mqttClient.connect(connOpts);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void sendMessage(String msg) {
        try {

            // Null or empty text is skipped silently; the string becomes bytes in the platform
            // default charset.
            if (msg != null && !"".equals(msg)) {
                MqttMessage sendmsg = new MqttMessage(msg.getBytes());
                sendmsg.setQos(0);
                // Uses the topic and client built by init; before init, mqttClient is null and the
                // resulting exception is only printed.
                mqttClient.publish(topic, sendmsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Unlike the receiving client there is no unsubscribe; the field is nulled so repeated calls
     * do nothing.
     */
    public void close() {
        try {
            if (mqttClient != null) {
                mqttClient.disconnect();
                mqttClient.close();
                mqttClient = null;
            }
        } catch (MqttException e) {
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


}
