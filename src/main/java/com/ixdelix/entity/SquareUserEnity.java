/*
 * Holds one user's feed page: the User, counts and a follow flag as strings, and a nested Squares
 * object. Squares carries one page of posts and its PageInfo, and its annotated setter maps the
 * JSON key pageInfo onto its page field. PageInfo gives the current page and the page count.
 */
package com.ixdelix.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 广场里某个用户的主页：用户、计数、是否已关注，以及他的动态（分页）
 */
public class SquareUserEnity {

	private User user;
	private String is_follow;
	private String square_count;
	private String follow_count;
	private String fans_count;
	private String reward_money;
	private String zan_count;
	/**
	 * Created eagerly, so getSquares is not null on a fresh object, but a parser or setSquares can
	 * still replace it.
	 */
	private Squares squares = new Squares();

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getIs_follow() {
		return is_follow;
	}

	public void setIs_follow(String is_follow) {
		this.is_follow = is_follow;
	}

	public String getSquare_count() {
		return square_count;
	}

	public void setSquare_count(String square_count) {
		this.square_count = square_count;
	}

	public String getFollow_count() {
		return follow_count;
	}

	public void setFollow_count(String follow_count) {
		this.follow_count = follow_count;
	}

	public String getFans_count() {
		return fans_count;
	}

	public void setFans_count(String fans_count) {
		this.fans_count = fans_count;
	}

	public String getReward_money() {
		return reward_money;
	}

	public void setReward_money(String reward_money) {
		this.reward_money = reward_money;
	}

	public String getZan_count() {
		return zan_count;
	}

	public void setZan_count(String zan_count) {
		this.zan_count = zan_count;
	}

	public Squares getSquares() {
		return squares;
	}

	public void setSquares(Squares squares) {
		this.squares = squares;
	}

	/**
	 * 他的动态：一页数据与分页信息（键 pageInfo，同其他列表）
	 */
	public static class Squares {
		private PageInfo page;
		/**
		 * No initial list, so data stays null when the reply has none.
		 */
		private List<SquareEnity> data;

		public PageInfo getPage() {
			return page;
		}

		/**
		 * The annotation sits on the setter, so on parsing fastjson reads the key pageInfo into
		 * page.
		 */
		@JSONField(name = "pageInfo")
		public void setPage(PageInfo page) {
			this.page = page;
		}

		public List<SquareEnity> getData() {
			return data;
		}

		public void setData(List<SquareEnity> data) {
			this.data = data;
		}
	}

	/**
	 * 分页信息：当前页与总页数
	 */
	public static class PageInfo {
		/**
		 * Both values default to 0 when they are absent from the reply.
		 */
		private int page;
		private int pageCount;

		public int getPage() {
			return page;
		}

		public void setPage(int page) {
			this.page = page;
		}

		public int getPageCount() {
			return pageCount;
		}

		public void setPageCount(int pageCount) {
			this.pageCount = pageCount;
		}
	}
}
