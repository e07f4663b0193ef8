package com.milatec.budget.action;

import static org.junit.Assert.assertEquals;

import com.milatec.budget.BudgetTestCase;
import com.milatec.budget.frame.Operation.Check;
import com.milatec.budget.frame.Operation.CheckDetail;
import com.milatec.budget.frame.Operation.Refuse;
import com.milatec.budget.frame.ui.BGMain;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.UITools;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 工作流动作：送审、审核（含修改审核金额）、退回、取消审核、生效、取消生效、删除、作废
 */
public class WorkflowTest extends BudgetTestCase {
    private static BGMain main;

    @BeforeClass
    public static void openModule() throws Exception {
        main = openMain("101");
    }

    private static String node(String billId) {
        return db().queryForObject("select max(wf_node) from budget_voucher where b_voubill_id=?", String.class, billId);
    }

    private static void press(String title) {
        press(toolbar(main, title));
    }

    @Test
    public void sendMovesTheBillToTheNextStatusAndRefusesOthers() throws Exception {
        selectBill(main, "001", "111-2026-0001");
        onEdt(new Callable<Object>() {
            public Object call() {
                main.getHightable().clearSelection();
                return null;
            }
        });
        press("送审");
        assertEquals("请选择您要送审的数据！", answer(true));
        selectBill(main, "001", "111-2026-0001");
        press("送审");
        assertEquals("送审成功！", answer(true));
        assertEquals("002", node("B001"));
        assertEquals(2, db().queryForObject("select count(*) from budget_wf_log where b_voubill_id='B001'"
                + " and operation_name='送审' and from_node='001' and to_node='002'", Integer.class).intValue());

        selectBill(main, "002", "111-2026-0001");
        press("送审");
        assertEquals("单据111-2026-0001当前的状态不能送审！", answer(true));
        assertEquals("002", node("B001"));
    }

    @Test
    public void checkTakesTheAmountsEditedInCheckDetail() throws Exception {
        selectBill(main, "002", "111-2026-0023");
        press("审核");
        final Check check = waitForWindow(Check.class, null);
        press((FButton) UITools.getFirstControlById(check, "btn_modify"));
        final CheckDetail detail = waitForWindow(CheckDetail.class, null);
        edit(detail.getTable(), 0, "check_money", new Double(200000));
        press((FButton) UITools.getFirstControlById(detail, "btn_save"));
        assertEquals("审核金额不能大于录入金额，请修改！", answer(true));
        edit(detail.getTable(), 0, "check_money", new Double(100000));
        press((FButton) UITools.getFirstControlById(detail, "btn_save"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !detail.isShowing();
            }
        });
        press((FButton) UITools.getFirstControlById(check, "btn_ok"));
        assertEquals("审核成功！", answer(true));
        assertEquals("003", node("B023"));
        assertEquals(100000, db().queryForObject("select check_money from budget_voucher where b_vou_id='V023-1'",
                Integer.class).intValue());
        assertEquals(192000, db().queryForObject("select total_checkmoney from budget_voucher_bill where b_voubill_id='B023'",
                Integer.class).intValue());
        assertEquals("审核通过", db().queryForObject("select max(operation_remark) from budget_wf_log where"
                + " b_vou_id='V023-1' and to_node='003'", String.class));
    }

    @Test
    public void refuseNeedsARemarkAndSendsTheBillBack() throws Exception {
        selectBill(main, "002", "111-2026-0024");
        press("退回");
        final Refuse refuse = waitForWindow(Refuse.class, null);
        set(refuse, "remark", "");
        press((FButton) UITools.getFirstControlById(refuse, "btn_ok"));
        assertEquals("退回意见不能为空！", answer(true));
        press((FButton) UITools.getFirstControlById(refuse, "btn_cancel"));
        selectBill(main, "002", "111-2026-0024");
        press("退回");
        final Refuse again = waitForWindow(Refuse.class, null);
        set(again, "remark", "金额有误");
        press((FButton) UITools.getFirstControlById(again, "btn_ok"));
        assertEquals("指标已成功退回！", answer(true));
        assertEquals("001", node("B024"));
        assertEquals(0, db().queryForObject("select sum(check_money) from budget_voucher where b_voubill_id='B024'",
                Integer.class).intValue());
    }

    @Test
    public void cancelCheckEffectDeleteAndVoidMoveTheBills() throws Exception {
        selectBill(main, "001", "111-2026-0002");
        press("生效");
        assertEquals("单据111-2026-0002当前的状态不能指标生效！", answer(true));

        selectBill(main, "003", "111-2026-0026");
        press("取消审核");
        assertEquals("取消审核成功！", answer(true));
        assertEquals("002", node("B026"));
        assertEquals(0, db().queryForObject("select total_checkmoney from budget_voucher_bill where b_voubill_id='B026'",
                Integer.class).intValue());

        selectBill(main, "003", "111-2026-0027");
        press("生效");
        assertEquals("指标生效成功！", answer(true));
        Map detail = db().queryForMap("select wf_node,is_end from budget_voucher where b_vou_id='V027-1'");
        assertEquals("004", detail.get("WF_NODE"));
        assertEquals("1", detail.get("IS_END"));
        assertEquals(162000, db().queryForObject("select g.avi_money from budget_gl_balance g, budget_voucher v"
                + " where g.sum_id=v.toctrlid and v.b_vou_id='V027-1'", Integer.class).intValue());

        db().update("update budget_gl_balance set use_money=100 where sum_id='S028-2'");
        selectBill(main, "004", "111-2026-0028");
        press("取消生效");
        assertEquals("单据111-2026-0028的指标已被使用，不能取消生效！", answer(true));
        db().update("update budget_gl_balance set use_money=0 where sum_id='S028-2'");
        selectBill(main, "004", "111-2026-0028");
        press("取消生效");
        assertEquals("指标取消生效成功！", answer(true));
        assertEquals("003", node("B028"));
        assertEquals(0, db().queryForObject("select count(*) from budget_gl_balance where sum_id like 'S028%'",
                Integer.class).intValue());

        selectBill(main, "001", "111-2026-0003");
        press("删除");
        answer(true);
        assertEquals("指标删除成功！", answer(true));
        assertEquals("0", db().queryForObject("select bill_status from budget_voucher_bill where b_voubill_id='B003'",
                String.class));
        assertEquals("103", node("B003"));

        selectBill(main, "004", "111-2026-0029");
        press("作废");
        answer(true);
        assertEquals("指标作废成功！", answer(true));
        assertEquals("0", db().queryForObject("select max(is_valid) from budget_voucher where b_voubill_id='B029'",
                String.class));
        assertEquals("103", node("B029"));
    }
}
