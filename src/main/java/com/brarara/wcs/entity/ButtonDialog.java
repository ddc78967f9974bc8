/*
 * Carries the title, message, button labels and click listeners needed to build a dialog. It only
 * stores these values: fields that a constructor does not take stay null, and callers read them
 * back through the getters.
 */
package com.brarara.wcs.entity;

/**
 * 带按钮的对话框模型
 * 
 */
public class ButtonDialog
{
    /**
     * Takes the message first and then the title, the reverse of the two- and six-argument forms.
     * The label is stored as the positive button text and the single listener as the negative
     * listener, while the negative label and the positive listener stay null.
     */
    public ButtonDialog(String mStrMessage, String mStrTitle,
                        String mStrPositiveBtn,
                        android.content.DialogInterface.OnClickListener mNegativeClickListener)
    {
        super();
        this.mStrMessage = mStrMessage;
        this.mStrTitle = mStrTitle;
        this.mStrPositiveBtn = mStrPositiveBtn;
        this.mNegativeListener = mNegativeClickListener;
    }

    /**
     * Takes the title first and then the message, and sets every field.
     */
    public ButtonDialog(String mStrTitle, String mStrMessage,
                        String mStrPositiveBtn, String mStrNegativeBtn,
                        android.content.DialogInterface.OnClickListener mPositiveListener,
                        android.content.DialogInterface.OnClickListener mNegativeListener)
    {
        super();
        this.mStrMessage = mStrMessage;
        this.mStrTitle = mStrTitle;
        this.mStrPositiveBtn = mStrPositiveBtn;
        this.mStrNegativeBtn = mStrNegativeBtn;
        this.mPositiveListener = mPositiveListener;
        this.mNegativeListener = mNegativeListener;
    }

    /**
     * Title first, then message; button labels and listeners stay null.
     */
    public ButtonDialog(String mStrTitle, String mStrMessage)
    {
        super();
        this.mStrMessage = mStrMessage;
        this.mStrTitle = mStrTitle;
    }

    /**
     * Only the message is set; title, labels and listeners stay null.
     */
    public ButtonDialog(String mStrMessage)
    {
        super();
        this.mStrMessage = mStrMessage;
    }

    private String mStrTitle;

    private String mStrMessage;

    private String mStrPositiveBtn;

    private String mStrNegativeBtn;

    /**
     * Listeners use the platform DialogInterface.OnClickListener type, so they fit a dialog
     * builder's button setters directly.
     */
    private android.content.DialogInterface.OnClickListener mPositiveListener;

    private android.content.DialogInterface.OnClickListener mNegativeListener;

    public android.content.DialogInterface.OnClickListener getNegativeListener()
    {
        return mNegativeListener;
    }

    public android.content.DialogInterface.OnClickListener getPositiveListener()
    {
        return mPositiveListener;
    }

    public String getStrMessage()
    {
        return mStrMessage;
    }

    public String getStrNegativeBtn()
    {
        return mStrNegativeBtn;
    }

    public String getStrPositiveBtn()
    {
        return mStrPositiveBtn;
    }

    public String getStrTitle()
    {
        return mStrTitle;
    }

    public void setNegativeListener(android.content.DialogInterface.OnClickListener mNegativeListener)
    {
        this.mNegativeListener = mNegativeListener;
    }

    public void setPositiveListener(android.content.DialogInterface.OnClickListener mPositiveListener)
    {
        this.mPositiveListener = mPositiveListener;
    }

    public void setStrMessage(String mStrMessage)
    {
        this.mStrMessage = mStrMessage;
    }

    public void setStrNegativeBtn(String mStrNegativeBtn)
    {
        this.mStrNegativeBtn = mStrNegativeBtn;
    }

    public void setStrPositiveBtn(String mStrPositiveBtn)
    {
        this.mStrPositiveBtn = mStrPositiveBtn;
    }

    public void setStrTitle(String mStrTitle)
    {
        this.mStrTitle = mStrTitle;
    }
}
