// Stand-in for the ice plate SDK's com.ice.entity.PlateRecognitionParameter: one frame to recognise.
package com.ice.entity;

public class PlateRecognitionParameter {
    public int width;
    public int height;
    public byte[] picByte;
    public PlateCfgParameter plateIDCfg = new PlateCfgParameter();
}
