/*
 * An image button with a transparent background that switches between two icons according to an
 * ImageType it stores and returns.
 */
package com.milevia.callcenter.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import com.milevia.callcenter.R;

public class MonitorImageButton extends AppCompatImageButton {
    /**
     * Starts as TYPE_RTC, which matches the icon init sets, so the getter and the picture agree
     * before any call.
     */
    private ImageType imageType = ImageType.TYPE_RTC;

    public MonitorImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setBackgroundColor(Color.TRANSPARENT);

        setImageResource(R.mipmap.ic_monitoring);
    }

    public MonitorImageButton(Context context) {
        this(context, null);
    }

    /**
     * Stores the type before checking it, so a null type is kept and returned while the icon stays
     * as it was.
     */
    public void setImageType(ImageType type) {
        imageType = type;
        if(imageType == ImageType.TYPE_RTC) {
            setImageResource(R.mipmap.ic_monitoring);
        } else if(imageType == ImageType.TYPE_MONITOR) {
            setImageResource(R.mipmap.ic_remote);
        }
    }

    public ImageType getImageType() { return imageType; }

    public enum ImageType{
        TYPE_RTC,
        TYPE_MONITOR
    }
}
