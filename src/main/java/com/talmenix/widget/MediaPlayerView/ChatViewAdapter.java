/*
 * RecyclerView adapter over the WebSocketMsg list that ChatView passes in. The list is stored as
 * the same reference, so ChatView's changes and notify calls decide what appears. Each row is a
 * talkview_item holding an EmojiconTextView, and onBindViewHolder picks the text and colour from
 * the message subtype. Comment content goes through formatEmoji, which replaces <img .../> tags
 * whose file name is a number n with entry n-1 of Yatiku.DATA.
 */
package com.talmenix.widget.MediaPlayerView;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talmenix.websocket.model.WebSocketAddRoom;
import com.talmenix.websocket.model.WebSocketComment;
import com.talmenix.websocket.model.WebSocketMsg;
import com.talmenix.websocket.model.WebSocketReward;
import com.welvoza.zyysks.R;

import io.github.rockerhieu.emojicon.EmojiconTextView;
import io.github.rockerhieu.emojicon.emoji.Yatiku;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatViewAdapter extends RecyclerView.Adapter<ChatViewAdapter.MyViewHolder> {
    private Context context;
    private List<WebSocketMsg> list;
    private OnRecyclerViewItemClickListener recyclerItemLisitener;

    public ChatViewAdapter(Context context, List<WebSocketMsg> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false so the XML layout params are resolved against the parent without
        // adding the row yet. viewType is ignored because there is a single row type.
        return new ChatViewAdapter.MyViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.talkview_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final ChatViewAdapter.MyViewHolder myViewHolder, final int position) {
        try{
        WebSocketMsg webSocketMsg = list.get(position);
        String name = list.get(position).getUserName();
        String message = list.get(position).getContent();
        // A WebSocketMsg of any other subtype matches no branch, and the recycled holder keeps
        // whatever text and colour it last had.
        if (webSocketMsg instanceof WebSocketComment) { //如果是评论
            myViewHolder.tv_item.setText(name + ": " + formatEmoji(message));
            myViewHolder.tv_item.setTextColor(Color.WHITE);
        } else if (webSocketMsg instanceof WebSocketAddRoom) { //如果是加入房间
            myViewHolder.tv_item.setText(name + " 加入房间");
            myViewHolder.tv_item.setTextColor(Color.GRAY);
        } else if (webSocketMsg instanceof WebSocketReward) { //如果是打赏
            myViewHolder.tv_item.setText(name + " 打赏了" + message + " 元 ");
            myViewHolder.tv_item.setTextColor(Color.argb(255, 255, 100, 0));
        }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // list is null only if null was passed in. ChatView.onDestory clears its own field, not
        // this one.
        return list != null ? list.size() : 0;
    }

    // 把内容中的 <img .../> 标签按文件名序号替换为对应的表情
    private String formatEmoji(String content) {
        if (content == null || content.length() == 0) {
            return "";
        }
        // Scanning starts only when the exact text <img src= appears. Anything else passes through
        // unchanged.
        if (content.contains("<img src=")) {
            Pattern pattern = Pattern.compile("<img.*?/>");
            Matcher m = pattern.matcher(content);
            while (m.find()) {
                String img = m.group();
                // Takes the last dotted token in the tag, because the lookahead rejects any token
                // that has another after it. For <img src="x/11.png" /> this finds 11.png, and
                // splitting on dots leaves 11.
                Pattern patternImg = Pattern.compile("(\\w+)(\\.\\w+)+(?!.*(\\w+)(\\.\\w+)+)");
                Matcher mImg = patternImg.matcher(img);
                if (mImg.find()) {
                    String find = mImg.group(0);
                    String[] id = find.split("\\.");
                    try {
                        // File name n maps to DATA[n - 1]. A non-numeric name, or an n outside 1
                        // to the table length, throws and is caught below, so that tag stays as it
                        // is.
                        int num = Integer.valueOf(id[0]);
                        String emoji = Yatiku.DATA[num - 1].getEmoji();
                        // m keeps scanning the original string while content is rewritten. replace
                        // swaps every identical copy of a tag at once, so a repeated tag is
                        // handled on its first match and later matches find nothing left to
                        // change.
                        content = content.replace(img, emoji);
                    } catch (RuntimeException e) {
                        //不是表情表里的图片，保留原样
                        e.printStackTrace();
                    }
                }
            }
        }
        return content;
    }

    /**
     * Standalone run of the formatEmoji loop on a sample string that prints the result. It has no
     * catch, so a non-numeric or out-of-range file name ends the run with an exception.
     */
    public static void main(String[] args) {
        String ss = "<img src=\\\"https://static.example/resources/arclist4/11.png\\\" style=\\\"height:20px;width:20px;vertical-align:bottom;\\\" />sgasdgasdgasdga噶撒大噶是的话。。。！！！！伤感的故事<img src=\\\"https://static.example/resources/arclist4/17.png\\\" style=\\\"height:20px;width:20px;vertical-align:bottom;\\\" />asdga士大夫乖哈岁的<img src=\\\"https://static.example/resources/arclist4/17.png\\\" style=\\\"height:20px;width:20px;vertical-align:bottom;\\\" /><img src=\\\"https://static.example/resources/arclist4/10.png\\\" style=\\\"height:20px;width:20px;vertical-align:bottom;\\\" />sdgasdgasg";
        if (ss.contains("<img src=")) {
            Pattern pattern = Pattern.compile("<img.*?/>");
            Matcher m = pattern.matcher(ss);
            while (m.find()) {
                String img = m.group();
                Pattern patternImg = Pattern.compile("(\\w+)(\\.\\w+)+(?!.*(\\w+)(\\.\\w+)+)");
                Matcher mImg = patternImg.matcher(img);
                if (mImg.find()) {
                    String find = mImg.group(0);
                    String[] id = find.split("\\.");
                    int num = Integer.valueOf(id[0]);
                    String emoji = Yatiku.DATA[num - 1].getEmoji();
                    ss = ss.replace(img, emoji);
                }
            }
        }
        System.out.println("结果: " + ss);
    }

    public void setOnRecyclerViewItemLisitener(OnRecyclerViewItemClickListener lisitener) {
        recyclerItemLisitener = lisitener;
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private EmojiconTextView tv_item;

        public MyViewHolder(View itemView) {
            super(itemView);
            // The talkview_item_name view is cast to EmojiconTextView, so the layout must declare
            // it with that type or creating the holder throws.
            tv_item = (EmojiconTextView) itemView.findViewById(R.id.talkview_item_name);
        }
    }

}
