/*
 * Serializable income breakdown with string money fields and a type, all private behind getters
 * and setters, plus a public title. Its four detail fields hold nested instances of the same
 * class. One object can therefore carry the totals plus a sub-object for each category, and each
 * sub-object can nest further in the same way.
 */
package com.ixdelix.entity;

import java.io.Serializable;

public class ExpectedIncomeEnity implements Serializable{
    /**
     * Amounts are kept as strings, so arithmetic needs parsing first, for example "12.50" to 12.5.
     */
    private String pai_money;
    private String reward_money;
    private String team_money;
    private String taskred_money;
    private String sum_money;
    private String move_money;
    private String handle_fee;
    /**
     * Each detail is another ExpectedIncomeEnity with its own money fields. It stays null unless a
     * setter or deserializer fills it.
     */
    private ExpectedIncomeEnity pai_detail;
    private ExpectedIncomeEnity reward_detail;
    private ExpectedIncomeEnity team_detail;
    private ExpectedIncomeEnity taskred_detail;
    private String type;
    /**
     * title is the only public field, so code reads and writes it directly instead of through
     * accessors.
     */
    public String title;
    /**
     * The accessors neither convert nor check values; each stores or returns the exact reference
     * it was given.
     */
    public String getPai_money() {
        return pai_money;
    }

    public void setPai_money(String pai_money) {
        this.pai_money = pai_money;
    }

    public String getReward_money() {
        return reward_money;
    }

    public void setReward_money(String reward_money) {
        this.reward_money = reward_money;
    }

    public String getTeam_money() {
        return team_money;
    }

    public void setTeam_money(String team_money) {
        this.team_money = team_money;
    }

    public String getTaskred_money() {
        return taskred_money;
    }

    public void setTaskred_money(String taskred_money) {
        this.taskred_money = taskred_money;
    }

    public String getSum_money() {
        return sum_money;
    }

    public void setSum_money(String sum_money) {
        this.sum_money = sum_money;
    }

    public String getMove_money() {
        return move_money;
    }

    public void setMove_money(String move_money) {
        this.move_money = move_money;
    }

    public String getHandle_fee() {
        return handle_fee;
    }

    public void setHandle_fee(String handle_fee) {
        this.handle_fee = handle_fee;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ExpectedIncomeEnity getPai_detail() {
        return pai_detail;
    }

    public void setPai_detail(ExpectedIncomeEnity pai_detail) {
        this.pai_detail = pai_detail;
    }

    public ExpectedIncomeEnity getReward_detail() {
        return reward_detail;
    }

    public void setReward_detail(ExpectedIncomeEnity reward_detail) {
        this.reward_detail = reward_detail;
    }

    public ExpectedIncomeEnity getTeam_detail() {
        return team_detail;
    }

    public void setTeam_detail(ExpectedIncomeEnity team_detail) {
        this.team_detail = team_detail;
    }

    public ExpectedIncomeEnity getTaskred_detail() {
        return taskred_detail;
    }

    public void setTaskred_detail(ExpectedIncomeEnity taskred_detail) {
        this.taskred_detail = taskred_detail;
    }
}
