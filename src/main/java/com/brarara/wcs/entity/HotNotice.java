/*
 * Plain bean for a notice with a description, icon, title, link, id and interval, read and written
 * through getters and setters.
 */
package com.brarara.wcs.entity;

public class HotNotice
{
    private String desc;// 内容
    
    private String icon;// 左侧的icon大小
    
    private int noticeId;// 公告的ID
    
    private int interval;// 推迟时间间隔
    
    private String title;// 公告标题
    
    private String url;// 公告链接
    
    public String getDesc()
    {
        return desc;
    }
    
    public String getIcon()
    {
        return icon;
    }
    
    /**
     * getId and setId read and write the noticeId field, so the accessor names differ from the
     * field name.
     */
    public int getId()
    {
        return noticeId;
    }
    
    public int getInterval()
    {
        return interval;
    }
    
    public String getTitle()
    {
        return title;
    }
    
    public String getUrl()
    {
        return url;
    }
    
    public void setDesc(String desc)
    {
        this.desc = desc;
    }
    
    public void setIcon(String icon)
    {
        this.icon = icon;
    }
    
    public void setId(int id)
    {
        this.noticeId = id;
    }
    
    public void setInterval(int interval)
    {
        this.interval = interval;
    }
    
    public void setTitle(String title)
    {
        this.title = title;
    }
    
    public void setUrl(String url)
    {
        this.url = url;
    }
    
}
