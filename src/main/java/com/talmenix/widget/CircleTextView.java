/*
 * Custom view that draws a ring or a filled disc with one line of text centred in it. The
 * three-argument constructor sets defaults (white 16sp text, black line, 16px stroke) and then
 * overrides them from the CircleTextView styleable attributes. onDraw uses one Paint for the
 * circle and then for the text. The setters change the shared colour, text and fill fields and
 * call invalidate, so the next onDraw picks up the change.
 */
package com.talmenix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.welvoza.zyysks.R;

public class CircleTextView extends View {
    /**
     * One Paint serves both passes, so onDraw resets style, stroke width and colour before each
     * pass and neither inherits the other's settings.
     */
    private Paint mPaint=new Paint();
    private Rect mBounds;

    //设置圆形宽度
    private float roundWidth ;


    //是填充还是空心
    private boolean isFill = false;

    /**
     * Colour of the ring, and also of the disc once setFillColor has switched on fill mode.
     */
    private int lineColor;
    private String text = "";
    private int textSize;
    private int textColor;


    public CircleTextView(Context context) {
        this(context, null);
    }

    public CircleTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        try{
        //未设置的属性取默认值
        textColor = Color.WHITE;
        // The default text size is 16sp converted to pixels with the current display metrics,
        // while roundWidth below stays a plain 16 pixels with no density scaling.
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        lineColor = Color.BLACK;
        roundWidth = 16;
        // The getIndex loop visits only the attributes actually given, so any attribute left out
        // keeps the default set just above.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleTextView, defStyleAttr, 0);
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.CircleTextView_text) {
                text = a.getString(attr);
            } else if (attr == R.styleable.CircleTextView_text_color) {
                //得到颜色值
                textColor = a.getColor(attr, Color.WHITE);
            } else if (attr == R.styleable.CircleTextView_text_size) {
                textSize = a.getDimensionPixelSize(attr, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));     // 默认设置为16sp
            } else if (attr == R.styleable.CircleTextView_lineColor) {
                //得到颜色值
                lineColor = a.getColor(attr, Color.BLACK);
            } else if (attr == R.styleable.CircleTextView_roundWidth) {
                roundWidth = a.getDimension(attr, 16);
            }
        }
        a.recycle();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try{
        super.onDraw(canvas);
        if (!isFill) {
            mPaint.setStyle(Paint.Style.STROKE);  //设置空心
        }else{
            mPaint.setStyle(Paint.Style.FILL);
        }
        //外圆
        mPaint.setColor(lineColor);  //设置画笔的颜色
        mPaint.setStrokeWidth(roundWidth); //设置线宽度
        mPaint.setAntiAlias(true);//去除边线锯齿效果
        // Centre and radius both come from the width; the height is not consulted. Half the stroke
        // is subtracted because a stroke is centred on its path: width 100 and roundWidth 16 give
        // centre 50 and radius 42, so the outer edge lands on 50.
        int center =getWidth()/2; //设置中心点
        int radius = (int) (center - roundWidth/2);//半径
        canvas.drawCircle(center, center, radius , mPaint);
        //画文字
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(0);
        mPaint.setColor(textColor);
        mPaint.setTextSize(textSize);
        mPaint.setTypeface(Typeface.DEFAULT);//设置字体
        float textWidth = mPaint.measureText(text);   //测量字体宽度，我们需要根据字体的宽度设置在圆环中间
        // The baseline is shifted so that the glyphs' vertical middle sits on the centre. Ascent
        // is negative, so ascent -30 and descent 8 put the baseline at centre + 11.
        canvas.drawText(text, center - textWidth / 2, center - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setText(String txt) {
        text = txt;
        invalidate();
    }


    public void setTextColor(int color){
        try{
        textColor=color;
        invalidate();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public void setLineColor(int color){
        lineColor=color;
        invalidate();
    }

    /**
     * Fill mode paints the disc in lineColor, so the disc and the ring share this colour.
     */
    public void setFillColor(int color){
        lineColor = color;
        isFill = true;
        invalidate();
    }

    public void setStokeColor(int color){
        lineColor=color;
        isFill = false;
        invalidate();
    }
}
