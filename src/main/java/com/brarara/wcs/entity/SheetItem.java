/*
 * Pairs an item name with an integer code.
 */
package com.brarara.wcs.entity;

/**
 * 显示打星图片名称和选项值
 * 
 * 
 */
public class SheetItem
{
    
    /**
     * Leaves the name null and the code 0 until the setters run.
     */
    public SheetItem()
    {
    }
    
    public SheetItem(String mStrItemName, int mITEM_CODE)
    {
        super();
        this.strItemName = mStrItemName;
        this.ITEM_CODE = mITEM_CODE;
    }
    
    private String strItemName;
    
    private int ITEM_CODE;
    
    public int getITEM_CODE()
    {
        return ITEM_CODE;
    }
    
    public String getStrItemName()
    {
        return strItemName;
    }
    
    public void setITEM_CODE(int iTEM_CODE)
    {
        ITEM_CODE = iTEM_CODE;
    }
    
    public void setStrItemName(String strItemName)
    {
        this.strItemName = strItemName;
    }

    /**
     * For example, name "x" with code 3 prints SheetItem [strItemName=x, ITEM_CODE=3].
     */
    @Override
    public String toString() {
        return "SheetItem [strItemName=" + strItemName + ", ITEM_CODE="
                + ITEM_CODE + "]";
    }
    
}
