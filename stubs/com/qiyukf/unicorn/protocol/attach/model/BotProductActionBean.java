// Stand-in for the Qiyu SDK's bot product action.
package com.qiyukf.unicorn.protocol.attach.model;

public class BotProductActionBean {
}
