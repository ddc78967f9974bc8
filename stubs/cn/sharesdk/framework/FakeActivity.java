// Stand-in for ShareSDK's FakeActivity (a screen shown inside a host activity).
package cn.sharesdk.framework;

public class FakeActivity extends com.mob.tools.FakeActivity {
}
