/*
 * Pairs an integer value with a comment string.
 */
package com.brarara.wcs.entity;

public class OptionValue
{
    private int value;
    
    private String comment;
    
    /**
     * Leaves value at 0 and comment null until the setters run.
     */
    public OptionValue()
    {
    }
    
    public String getComment()
    {
        return comment;
    }
    
    public int getValue()
    {
        return value;
    }
    
    public void setComment(String comment)
    {
        this.comment = comment;
    }
    
    public void setValue(int value)
    {
        this.value = value;
    }
    
    /**
     * For example, value 2 with comment "a" prints OptionValue{value=2, comment='a'}.
     */
    @Override
    public String toString()
    {
        return "OptionValue{" +
            "value=" + value +
            ", comment='" + comment + '\'' +
            '}';
    }
    
    public OptionValue(int value, String comment)
    {
        this.value = value;
        this.comment = comment;
    }
}
