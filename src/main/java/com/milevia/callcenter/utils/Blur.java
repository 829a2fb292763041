package com.milevia.callcenter.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/*
将原始Bitmap转换成模糊效果的Bitmap。
* 效果的强弱通过设置模糊半径，取值范围在0到25之间。
* */
public class Blur {
    /**
     * 将原始的Bitmap转化成模糊的Bitmap，模糊半径为10
     */
    public static Bitmap apply(Context context, Bitmap original) {
        // Uses a default radius of 10.
        return apply(context, original, 10);
    }

    /**
     * 将原始的Bitmap缩小一半后转化成模糊的Bitmap
     * <p>
     * 实质上是通过RenderScript来实现Bitmap的模糊化。
     */
    public static Bitmap apply(Context context, Bitmap original, int radius) {
        //图片缩放比例
        int FACTOR = 2;
        //原始图片进行缩小
        Bitmap bmp = Bitmap.createScaledBitmap(original, original.getWidth() / FACTOR, original.getHeight() / FACTOR, false);

        // 输入Bitmap
        Bitmap input = bmp;

        // Allocation对象
        RenderScript rs = RenderScript.create(context);//创建RenderScript
        /*下面是创建过程：
         * 1,通过Allocation.createFromBitmap创建输入对象。
         * 2,创建与输入类型相同的输出对象。
         * 3,创建ScriptIntrinsicBlur脚本对象，执行高斯模糊。
         * 4,通过setRadius()设置要模糊的程度。
         * 5,使用setInput()设置输入。
         * 6,通过forEach()执行高斯模糊，结果保存到输出对象。
         * 7,使用copyTo()将输出复制到Bitmap。
         */
        Allocation tmpIn = Allocation.createFromBitmap(rs, input, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);//利用RenderScript创建输入对象，Bitmap作为输入，Mip贴图关闭，使用场景为RenderScript
        Allocation tmpOut = Allocation.createTyped(rs, tmpIn.getType());//创建输出

        // The blur works on four 8-bit channels per pixel, so the input allocation must hold that
        // element type.
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));//创建高斯模糊

        // The radius must be greater than 0 and at most 25, otherwise setRadius throws.
        theIntrinsic.setRadius(radius);//设置模糊参数，参数范围为0~25

        //Set the input of the script to the tmpIn allocation
        theIntrinsic.setInput(tmpIn);//使用输入作为脚本.
        //Perform the operation as set by the script and stores it in the tmpOut allocation
        theIntrinsic.forEach(tmpOut);//将运行结果输出保存到tmpOut

        //Copy the data out to the output array using the allocation.
        tmpOut.copyTo(bmp);//将输出复制为Bitmap
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        rs.destroy();

        // The result is half the original size in each dimension, using integer division: 101x51
        // gives 50x25. An original 1 pixel wide or high scales to 0, and createScaledBitmap
        // throws.
        return bmp;
    }
}
