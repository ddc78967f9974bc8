package com.brarara.wcs.entity;

/**
 * 任务申请状态
 * @ClassName: TaskApplyStatus
 */
public interface TaskApplyStatus
{
	/** status 0 初始化状态*/
	public int STATUS_ZERO = 0;
	
	/** status 1 等待审核*/
	public int STATUS_ONE = 1;
	
	/** status 2 申请成功*/
	public int STATUS_TWO = 2;
	
	/** status 3 申请失败*/
	public int STATUS_THREE = 3;
	
	/** status 7 取消申请*/
	public int STATUS_SEVEN = 7;
}
