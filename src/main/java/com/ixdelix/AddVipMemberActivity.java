package com.ixdelix;

/**
 * Adds a member to the shop in the "shop_id" extra by phone, name and gender: the member card
 * form of CreateVipCardActivity.
 */
public class AddVipMemberActivity extends CreateVipCardActivity {
}
