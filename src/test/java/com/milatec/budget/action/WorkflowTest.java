/*
 * Drives the budget main window of module 101 through each workflow action on its toolbar, then
 * reads budget_voucher, budget_voucher_bill, budget_wf_log and budget_gl_balance to confirm where
 * each bill ended up. All tests share one static window, opened once before any of them run. Each
 * step first selects a bill by its node and number, then presses a button, and compares the text
 * of each message box as it is answered. Order matters within a test, because each step leaves a
 * bill at the node that the next step selects it from. Two tests insert or update rows directly to
 * put a bill in the state they need first.
 */
package com.milatec.budget.action;

import static org.junit.Assert.assertEquals;

import com.milatec.budget.BudgetTestCase;
import com.milatec.budget.frame.Operation.Check;
import com.milatec.budget.frame.Operation.CheckDetail;
import com.milatec.budget.frame.Operation.Refuse;
import com.milatec.budget.frame.ui.BGMain;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.UITools;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.framework.systemmanager.FModulePanel;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 工作流动作：送审、审核（含修改审核金额）、退回、取消审核、生效、取消生效、删除、作废
 */
public class WorkflowTest extends BudgetTestCase {
    /**
     * Opened once for the class and used by every test, so bills moved by one test stay moved for
     * the tests that follow.
     */
    private static BGMain main;

    @BeforeClass
    public static void openModule() throws Exception {
        main = openMain("101");
    }

    /**
     * max(wf_node) gives one value, the highest node code, even when the bill's vouchers sit at
     * different nodes; SQL returns null when the bill has no vouchers.
     */
    private static String node(String billId) {
        return db().queryForObject("select max(wf_node) from budget_voucher where b_voubill_id=?", String.class, billId);
    }

    /**
     * Presses the button of the main toolbar that has this title, for example 送审 (send).
     */
    private static void press(String title) {
        press(toolbar(main, title));
    }

    @Test
    public void sendMovesTheBillToTheNextStatusAndRefusesOthers() throws Exception {
        selectBill(main, "001", "111-2026-0001");
        // Clears the table selection on the event thread after selecting, so the first press of 送审
        // meets an empty selection and must answer with the "select the data to send" message.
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
        // A successful send moves B001 from node 001 to 002, and the log must hold exactly two
        // send rows for that move.
        assertEquals("002", node("B001"));
        assertEquals(2, db().queryForObject("select count(*) from budget_wf_log where b_voubill_id='B001'"
                + " and operation_name='送审' and from_node='001' and to_node='002'", Integer.class).intValue());

        // The same bill, now at node 002, is selected again to check that a second send is refused
        // and leaves the node unchanged.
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
        // btn_modify opens CheckDetail, where the check amount of each voucher row can be edited
        // before the check is confirmed.
        press((FButton) UITools.getFirstControlById(check, "btn_modify"));
        final CheckDetail detail = waitForWindow(CheckDetail.class, null);
        // 200000 is more than the entered amount, so the save is refused; 100000 is accepted after
        // it.
        edit(detail.getTable(), 0, "check_money", new Double(200000));
        press((FButton) UITools.getFirstControlById(detail, "btn_save"));
        assertEquals("审核金额不能大于录入金额，请修改！", answer(true));
        edit(detail.getTable(), 0, "check_money", new Double(100000));
        press((FButton) UITools.getFirstControlById(detail, "btn_save"));
        // Waits until the detail window has closed, the sign that its save is done, before the
        // check is confirmed with btn_ok.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !detail.isShowing();
            }
        });
        press((FButton) UITools.getFirstControlById(check, "btn_ok"));
        assertEquals("审核成功！", answer(true));
        // After the check, V023-1 stores the edited 100000 as check_money, the bill total of
        // 192000 includes it, and the log row into node 003 carries the remark 审核通过.
        assertEquals("003", node("B023"));
        assertEquals(100000, db().queryForObject("select check_money from budget_voucher where b_vou_id='V023-1'",
                Integer.class).intValue());
        assertEquals(192000, db().queryForObject("select total_checkmoney from budget_voucher_bill where b_voubill_id='B023'",
                Integer.class).intValue());
        assertEquals("审核通过", db().queryForObject("select max(operation_remark) from budget_wf_log where"
                + " b_vou_id='V023-1' and to_node='003'", String.class));
    }

    @Test
    public void transferWhoseAmountsBalanceInCentsIsSaved() throws Exception {
        // 调剂单：调出12000000.30，调入1000000.10和11000000.20
        db().update("insert into budget_voucher_bill (b_voubill_id,set_year,b_voubill_no,billtype_code,bill_type,module_id,"
                + "file_id,file_name,create_date,create_user,total_money) select 'B113',set_year,'113-2026-0001','113',"
                + "bill_type,module_id,file_id,file_name,create_date,create_user,12000000.3 from budget_voucher_bill"
                + " where b_voubill_id='B025'");
        // Each row is {suffix of b_vou_id, adjust_way, budget_money}, with -1 for the out side and
        // 1 for the in side; 1000000.1 + 11000000.2 must equal 12000000.3 to the cent.
        String[][] details = {{"1", "-1", "12000000.3"}, {"2", "1", "1000000.1"}, {"3", "1", "11000000.2"}};
        // Every detail copies its other columns from V025-1, so the new details differ only in id,
        // side and amount.
        for (int i = 0; i < details.length; i++)
            db().update("insert into budget_voucher (b_vou_id,b_voubill_id,set_year,billtype_code,module_id,wf_node,"
                    + "adjust_way,budget_money,en_id,en_code,en_name,bs_id,bs_code,bs_name,create_date,create_user)"
                    + " select 'V113-" + details[i][0] + "','B113',set_year,billtype_code,module_id,wf_node,?,?,en_id,"
                    + "en_code,en_name,bs_id,bs_code,bs_name,create_date,create_user from budget_voucher"
                    + " where b_vou_id='V025-1'", details[i][1], details[i][2]);
        selectBill(main, "002", "113-2026-0001");
        press("审核");
        final Check check = waitForWindow(Check.class, null);
        press((FButton) UITools.getFirstControlById(check, "btn_modify"));
        final CheckDetail detail = waitForWindow(CheckDetail.class, null);
        // Saves the details unchanged; the test only needs the bill_money label of the Check
        // window afterwards.
        press((FButton) UITools.getFirstControlById(detail, "btn_save"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !detail.isShowing();
            }
        });
        // The label must read 12000000.30, with two decimals and no drift in the cents, and then
        // the check is cancelled without being made.
        assertEquals("12000000.30", ((FLabel) UITools.getFirstControlById(check, "bill_money")).getTitle());
        press((FButton) UITools.getFirstControlById(check, "btn_cancel"));
    }

    @Test
    public void refuseNeedsARemarkAndSendsTheBillBack() throws Exception {
        // 一千万以上的退回金额也按两位小数显示
        db().update("update budget_voucher_bill set total_money=12345678.9 where b_voubill_id='B024'");
        selectBill(main, "002", "111-2026-0024");
        press("退回");
        final Refuse refuse = waitForWindow(Refuse.class, null);
        assertEquals("12345678.90", ((FLabel) UITools.getFirstControlById(refuse, "bill_money")).getTitle());
        set(refuse, "remark", "");
        // An empty remark is refused, and cancelling closes the window, so the bill is selected
        // again and 退回 pressed again to get a fresh Refuse window.
        press((FButton) UITools.getFirstControlById(refuse, "btn_ok"));
        assertEquals("退回意见不能为空！", answer(true));
        press((FButton) UITools.getFirstControlById(refuse, "btn_cancel"));
        selectBill(main, "002", "111-2026-0024");
        press("退回");
        final Refuse again = waitForWindow(Refuse.class, null);
        set(again, "remark", "金额有误");
        press((FButton) UITools.getFirstControlById(again, "btn_ok"));
        assertEquals("指标已成功退回！", answer(true));
        // A refused bill goes back to node 001, and the check amounts of its vouchers sum to zero.
        assertEquals("001", node("B024"));
        assertEquals(0, db().queryForObject("select sum(check_money) from budget_voucher where b_voubill_id='B024'",
                Integer.class).intValue());
    }

    /** a toolbar action whose object serves more than one press */
    private static CommonAction action(CommonAction action, String type, String operation) throws Exception {
        // init is reached through reflection with setAccessible; it binds the action to the main
        // window, the type and an operation_name parameter, and it is called only once per object.
        Method init = CommonAction.class.getDeclaredMethod("init", FModulePanel.class, String.class, Map.class);
        init.setAccessible(true);
        init.invoke(action, main, type, Collections.singletonMap("operation_name", operation));
        return action;
    }

    private static void run(final CommonAction action) {
        // invokeLater runs actionPerformed on the event thread without waiting for it, so the test
        // thread stays free to answer the dialogs the action opens.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                action.actionPerformed(null);
            }
        });
    }

    @Test
    public void anActionPressedAgainSubmitsOnlyTheNewSelection() throws Exception {
        // Puts B020 to B022 at node 003 with total_checkmoney equal to total_money, as if they had
        // been checked, so the actions can run on them.
        db().update("update budget_voucher set wf_node='003' where b_voubill_id in ('B020','B021','B022')");
        db().update("update budget_voucher_bill set total_checkmoney=total_money where b_voubill_id in ('B020','B021','B022')");
        CommonAction checkCancel = action(new CheckCancelAction(), "checkcancel", "取消审核");
        selectBill(main, "003", "111-2026-0020");
        run(checkCancel);
        assertEquals("取消审核成功！", answer(true));
        // 20号单据其间又审核过
        db().update("update budget_voucher set wf_node='003' where b_voubill_id='B020'");
        db().update("update budget_voucher_bill set total_checkmoney=total_money where b_voubill_id='B020'");
        // The second run of the same object has B021 selected; B020 must keep the 200000 restored
        // above, which shows the earlier selection was not submitted again.
        selectBill(main, "003", "111-2026-0021");
        run(checkCancel);
        assertEquals("取消审核成功！", answer(true));
        assertEquals(200000, db().queryForObject("select total_checkmoney from budget_voucher_bill where b_voubill_id='B020'",
                Integer.class).intValue());

        // The void action asks for confirmation first. Answering no for B022 leaves its
        // bill_status at 1, while B020, once confirmed, moves to node 103.
        CommonAction cancel = action(new CancelAction(), "cancel", "作废");
        selectBill(main, "003", "111-2026-0022");
        run(cancel);
        assertEquals("确定将选中的数据作废？", answer(false));
        selectBill(main, "003", "111-2026-0020");
        run(cancel);
        answer(true);
        assertEquals("指标作废成功！", answer(true));
        assertEquals("103", node("B020"));
        assertEquals("1", db().queryForObject("select bill_status from budget_voucher_bill where b_voubill_id='B022'",
                String.class));
    }

    @Test
    public void cancelCheckEffectDeleteAndVoidMoveTheBills() throws Exception {
        // Effect is refused for a bill that is still at node 001.
        selectBill(main, "001", "111-2026-0002");
        press("生效");
        assertEquals("单据111-2026-0002当前的状态不能指标生效！", answer(true));

        // Cancelling the check of B026 sends it back to node 002 and clears its total check
        // amount.
        selectBill(main, "003", "111-2026-0026");
        press("取消审核");
        assertEquals("取消审核成功！", answer(true));
        assertEquals("002", node("B026"));
        assertEquals(0, db().queryForObject("select total_checkmoney from budget_voucher_bill where b_voubill_id='B026'",
                Integer.class).intValue());

        // Effect moves the voucher to node 004 with is_end set to 1. It leaves 162000 available in
        // the balance record that toctrlid points to. The map keys are upper case because that is
        // how the database returns the column names.
        selectBill(main, "003", "111-2026-0027");
        press("生效");
        assertEquals("指标生效成功！", answer(true));
        Map detail = db().queryForMap("select wf_node,is_end from budget_voucher where b_vou_id='V027-1'");
        assertEquals("004", detail.get("WF_NODE"));
        assertEquals("1", detail.get("IS_END"));
        assertEquals(162000, db().queryForObject("select g.avi_money from budget_gl_balance g, budget_voucher v"
                + " where g.sum_id=v.toctrlid and v.b_vou_id='V027-1'", Integer.class).intValue());

        // A use_money of 100 on S028-2 blocks cancel effect. Once it is reset to 0, cancel effect
        // succeeds, B028 returns to node 003, and every S028 balance record is removed.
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

        // Delete and void each ask for confirmation before their success message, and both send
        // the bill to node 103; delete sets bill_status to 0.
        selectBill(main, "001", "111-2026-0003");
        press("删除");
        answer(true);
        assertEquals("指标删除成功！", answer(true));
        assertEquals("0", db().queryForObject("select bill_status from budget_voucher_bill where b_voubill_id='B003'",
                String.class));
        assertEquals("103", node("B003"));

        // B029 is voided from node 004, which sets is_valid to 0 on all of its vouchers.
        selectBill(main, "004", "111-2026-0029");
        press("作废");
        answer(true);
        assertEquals("指标作废成功！", answer(true));
        assertEquals("0", db().queryForObject("select max(is_valid) from budget_voucher where b_voubill_id='B029'",
                String.class));
        assertEquals("103", node("B029"));
    }
}
