package com.brarara.wcs.entity;

/**
 * 小组任务审核状态
 * @ClassName: GroupStatus
 */
public interface GroupStatus
{
	/** status 1 初始化状态,已经领取任务，但是没有提交核实审核*/
	public int STATUS_ONE = 1;
	
	/** status 4 退回*/
	public int STATUS_FOUR = 4;
	
	/** status 5 待核实提交了核实数据*/
	public int STATUS_FIVE = 5;
	
	/** status 6 核实通过*/
	public int STATUS_SIX = 6;
	
	/** status 7 取消核实审核*/
	public int STATUS_SEVEN = 7;
    
    /** status 9 未核实任务*/
	public int STATUS_NINE = 9;
}
