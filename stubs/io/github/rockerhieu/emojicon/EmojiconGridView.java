// Stand-in for the Emojicon library's EmojiconGridView: a grid showing the emoji set it is given; a tap
// on one calls the OnEmojiconClickedListener.
package io.github.rockerhieu.emojicon;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import io.github.rockerhieu.emojicon.emoji.Emojicon;

public class EmojiconGridView extends GridView {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final int DEFAULT_COLUMNS = 7;

    private EmojiconGridFragment.OnEmojiconClickedListener listener;

    public EmojiconGridView(Context context) {
        this(context, null);
    }

    public EmojiconGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "numColumns") == null) {
            setNumColumns(DEFAULT_COLUMNS);
        }
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onEmojiconClicked((Emojicon) parent.getItemAtPosition(position));
                }
            }
        });
    }

    /** Shows the given set; emoji are drawn as system emoji whatever useSystemDefault says. */
    public void setEmojiData(int type, Emojicon[] emojicons, boolean useSystemDefault) {
        // The cells always show the emoji as plain text whatever useSystemDefault says, unlike the
        // Emojicon library, which draws its bundled emoji images when useSystemDefault is false.
        setAdapter(new ArrayAdapter<Emojicon>(getContext(), 0, emojicons) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView cell = convertView instanceof TextView ? (TextView) convertView : newCell();
                cell.setText(getItem(position).getEmoji());
                return cell;
            }
        });
    }

    public void setOnEmojiconClickedListener(EmojiconGridFragment.OnEmojiconClickedListener listener) {
        this.listener = listener;
    }

    /** Puts the emoji in place of the selection, or at the cursor, or at the end when there is no cursor. */
    public static void input(EditText editText, Emojicon emojicon) {
        if (editText == null || emojicon == null) {
            return;
        }
        Editable text = editText.getText();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (start < 0 || end < 0) {
            editText.append(emojicon.getEmoji());
        } else {
            text.replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji());
        }
    }

    private TextView newCell() {
        TextView cell = new TextView(getContext());
        cell.setGravity(Gravity.CENTER);
        cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        cell.setPadding(pad, pad, pad, pad);
        return cell;
    }
}
