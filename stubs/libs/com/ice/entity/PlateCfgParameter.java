// Stand-in for the ice plate SDK's com.ice.entity.PlateCfgParameter: rotation and crop box of a frame.
package com.ice.entity;

public class PlateCfgParameter {
    public int bRotate;
    public int left;
    public int top;
    public int right;
    public int bottom;
}
