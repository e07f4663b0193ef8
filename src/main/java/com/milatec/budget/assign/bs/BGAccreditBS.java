/*
 * Grants control records to users and takes grants back, keeping budget_gl_balance.use_money in
 * step. saveGrant adds each granted amount to use_money. cancelGrant subtracts the cancelled part.
 * getGranted lists the current year's grants with the part still cancellable. The grant row and
 * its balance update are written in the same loop pass, one pair per budget and user.
 */
package com.milatec.budget.assign.bs;

import com.milatec.budget.assign.ibs.IBGAccredit;
import com.milatec.budget.input.bs.BaseBS;
import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;

import java.util.List;

/**
 * 指标授权服务：把处室指标（171级控制记录）授权给用户，授权金额计入控制记录的已分配金额
 */
public class BGAccreditBS extends BaseBS implements IBGAccredit {

	/**
	 * @param moduleID 模块ID
	 * @return 有该模块权限的用户 user_id, user_code, user_name
	 */
	public List getAccreditBy(String moduleID) throws Exception {
		return rows("select u.user_id,u.user_code,u.user_name from sys_usermanage u, sys_user_module m"
				+ " where m.user_id=u.user_id and m.module_id=? order by u.user_code", moduleID);
	}

	/**
	 * 授权：每条指标授权给每个用户，金额为用户行的budget_money，没有时为指标行的budget_money
	 */
	public boolean saveGrant(List leftData, List grantUser) throws Exception {
		for (int i = 0; i < leftData.size(); i++) {
			XMLData budget = (XMLData) leftData.get(i);
			for (int j = 0; j < grantUser.size(); j++) {
				XMLData user = (XMLData) grantUser.get(j);
				// A missing or blank amount on the user row falls back to the budget row's amount:
				// with budget 5000, a blank user grants 5000 and a user with 2000 grants 2000.
				Object money = user.get("budget_money") != null && user.get("budget_money").toString().trim().length() > 0
						? user.get("budget_money") : budget.get("budget_money");
				// used_money starts at 0, and set_year is the current year, which is what
				// getGranted filters on.
				jdbcTemplate.update("insert into budget_grant (grant_id,sum_id,user_id,user_code,user_name,budget_money,"
						+ "used_money,set_year,create_date) values (?,?,?,?,?,?,0,?,?)", UUIDRandom.generate(),
						budget.get("sum_id"), user.get("user_id"), user.get("user_code"), user.get("user_name"), money,
						setYear(), now());
				// Each grant raises use_money by its own amount, so granting one budget of 5000 to
				// three users with blank amounts adds 15000.
				jdbcTemplate.update("update budget_gl_balance set use_money=use_money+? where sum_id=?", money,
						budget.get("sum_id"));
			}
		}
		return true;
	}

	/**
	 * @return 授权 budget_money授权金额, used_money已用, only_money可取消（授权余额）及指标的要素
	 */
	public List getGranted() throws Exception {
		// only_money = budget_money - used_money: a grant of 5000 with 1200 used gives 3800.
		return rows("select r.*,r.budget_money-r.used_money only_money,g.file_name,g.en_name,g.bs_name,g.bis_name"
				+ " from budget_grant r, budget_gl_balance g where r.sum_id=g.sum_id and r.set_year=?"
				+ " order by r.user_code,g.file_name", setYear());
	}

	/**
	 * 取消授权：授权金额减去only_money，减到0时删除该授权；控制记录的已分配金额同减
	 */
	public boolean cancelGrant(List queryList) throws Exception {
		for (int i = 0; i < queryList.size(); i++) {
			XMLData grant = (XMLData) queryList.get(i);
			// Subtracting only_money leaves budget_money equal to used_money: 5000 granted, 1200
			// used and 3800 cancelled leaves 1200.
			jdbcTemplate.update("update budget_grant set budget_money=budget_money-? where grant_id=?",
					grant.get("only_money"), grant.get("grant_id"));
			jdbcTemplate.update("update budget_gl_balance set use_money=use_money-? where sum_id=?",
					grant.get("only_money"), grant.get("sum_id"));
		}
		// Runs once after the loop and removes any grant in the table at or below zero, such as
		// one cancelled with nothing used.
		jdbcTemplate.update("delete from budget_grant where budget_money<=0");
		return true;
	}

	public String getChief() throws Exception {
		throw new Exception("不支持！");
	}
}
