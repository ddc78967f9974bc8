/*
 * Bean pairing a menu id with a menu name; getId/getName and setId/setName map onto menuId and
 * menuName.
 */
package com.brarara.wcs.entity;

public class MenuMode
{
    private String menuId;// 菜单ID
    
    private String menuName;// 菜单名字
    
    public MenuMode()
    {
        super();
    }
    
    public String getId()
    {
        return menuId;
    }
    
    public String getName()
    {
        return menuName;
    }
    
    public void setId(String id)
    {
        this.menuId = id;
    }
    
    public void setName(String name)
    {
        this.menuName = name;
    }
}
