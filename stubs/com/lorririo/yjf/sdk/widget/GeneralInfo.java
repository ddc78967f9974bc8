// Stand-in for the yjf offer wall SDK's list texts of one ad.
package com.lorririo.yjf.sdk.widget;

import java.io.Serializable;

public class GeneralInfo implements Serializable {
    public String wall_icon_Url;
    public String wall_left_first;
    public String wall_left_second;
    public String wall_left_third;
    public String wall_right;
    public String wall_desc;
}
