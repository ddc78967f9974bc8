// Stand-in for the yjf offer wall SDK's landing page texts of one ad.
package com.lorririo.yjf.sdk.widget;

import java.util.ArrayList;
import java.util.List;

public class DetailInfo {
    public String detail_icon_Url;
    public String detail_first;
    public String detail_third;
    public String detail_fourth;
    public String detail_sixth;
    public String detail_seventh;
    public List<String> detail_picturesUrl = new ArrayList<String>();
}
