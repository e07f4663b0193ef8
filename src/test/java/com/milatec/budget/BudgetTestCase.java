package com.milatec.budget;

import com.milatec.pf.control.table.FTable;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.framework.systemmanager.MainFrame;
import com.milatec.pf.util.BeanFactoryUtil;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 测试的起点：每个测试类一个新的数据库，像用户一样从主窗口打开模块
 */
public abstract class BudgetTestCase {
    protected static MainFrame frame;

    static {
        try {
            File dir = File.createTempFile("budgettest", "");
            dir.delete();
            System.setProperty("budget.db", new File(dir, "budget").getPath());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    protected static FModulePanel open(final String moduleId) throws Exception {
        return onEdt(new Callable<FModulePanel>() {
            public FModulePanel call() {
                if (frame == null) {
                    frame = new MainFrame();
                    frame.setVisible(true);
                }
                return frame.openModule(moduleId);
            }
        });
    }

    protected static JdbcTemplate db() {
        return BeanFactoryUtil.getJdbcTemplate();
    }

    protected static <T> T onEdt(final Callable<T> call) throws Exception {
        final Object[] result = new Object[1];
        final Exception[] error = new Exception[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    result[0] = call.call();
                } catch (Exception e) {
                    error[0] = e;
                }
            }
        });
        if (error[0] != null)
            throw error[0];
        return (T) result[0];
    }

    /** waits until the condition holds, at most 10 seconds */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (onEdt(condition).booleanValue())
                return;
            Thread.sleep(50);
        }
        throw new AssertionError("条件未在10秒内满足");
    }

    protected static void click(Component c, int button) throws Exception {
        click(c, 5, 5, button);
    }

    /** a click on a row of a table, as the user makes it */
    protected static void clickRow(final FTable table, final int row, int button) throws Exception {
        Rectangle cell = onEdt(new Callable<Rectangle>() {
            public Rectangle call() {
                return table.getRightActiveTable().getCellRect(row, 0, true);
            }
        });
        click(table.getRightActiveTable(), cell.x + 5, cell.y + cell.height / 2, button);
    }

    private static void click(final Component c, final int x, final int y, final int button) throws Exception {
        onEdt(new Callable<Object>() {
            public Object call() {
                int mask = button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
                for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED})
                    c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_PRESSED ? mask : 0,
                            x, y, 1, button == MouseEvent.BUTTON3 && id == MouseEvent.MOUSE_PRESSED, button));
                return null;
            }
        });
    }

    protected static void pressEnter(final Component c) throws Exception {
        onEdt(new Callable<Object>() {
            public Object call() {
                c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER,
                        '\n'));
                return null;
            }
        });
    }
}
