package com.ixdelix.event;

/**
 * 更新钱包余额
 */
public class UpdateWallectEvent {

}
