/*
 * Base for UI tests that drive the budget client as a user would. A static block points budget.db
 * at a new temporary path before any test runs, and open lazily builds one shared MainFrame and
 * opens modules on it. The other helpers find components, click, type and answer dialogs. Every
 * read or change of Swing state goes through onEdt, which runs the work with invokeAndWait and
 * rethrows its exception on the test thread. Actions that may open a modal dialog are posted with
 * invokeLater instead, so the test thread is not blocked, and the test then polls for the window
 * with waitFor or waitForWindow.
 */
package com.milatec.budget;

import com.milatec.budget.frame.ui.BGMain;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.table.FTable;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.framework.systemmanager.MainFrame;
import com.milatec.pf.util.BeanFactoryUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 测试的起点：每个测试类一个新的数据库，像用户一样从主窗口打开模块
 */
public abstract class BudgetTestCase {
    /**
     * Created by the first open call and reused by every later one; being static, it is shared by
     * all subclasses in the JVM.
     */
    protected static MainFrame frame;

    static {
        try {
            // the client's temporary attachment folder, under the working directory here
            File[] left = new File("C:\\Documents and Settings\\foundercy", "obtemp").listFiles();
            // listFiles gives null when the folder is missing, which the loop treats as nothing to
            // delete; each file left from an earlier run is removed.
            for (int i = 0; left != null && i < left.length; i++)
                left[i].delete();
            // createTempFile reserves a unique name, and the file is deleted so that name can
            // serve as a directory path; budget.db is then a "budget" entry under it.
            File dir = File.createTempFile("budgettest", "");
            dir.delete();
            System.setProperty("budget.db", new File(dir, "budget").getPath());
        } catch (Exception e) {
            // Any failure aborts class initialisation, so no test starts without a database path
            // set.
            throw new IllegalStateException(e);
        }
    }

    protected static FModulePanel open(final String moduleId) throws Exception {
        return onEdt(new Callable<FModulePanel>() {
            public FModulePanel call() {
                // The MainFrame is built on the EDT, and only on first use.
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

    /** opens an indicator browser (BGMain) and waits until its page roller is there */
    protected static BGMain openMain(String moduleId) throws Exception {
        // pageroller is filled in after the module appears, so callers get the module only once
        // its page controls exist.
        final BGMain main = (BGMain) open(moduleId);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.pageroller != null;
            }
        });
        return main;
    }

    protected static <T> T onEdt(final Callable<T> call) throws Exception {
        final Object[] result = new Object[1];
        final Exception[] error = new Exception[1];
        // invokeAndWait cannot be called on the EDT itself, so onEdt must be used from the test
        // thread only.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    result[0] = call.call();
                } catch (Exception e) {
                    // The exception is stored rather than thrown so invokeAndWait returns normally
                    // and the original exception, not a wrapper, reaches the test.
                    error[0] = e;
                }
            }
        });
        if (error[0] != null)
            throw error[0];
        return (T) result[0];
    }

    /** waits until the condition holds, at most 30 seconds */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // 600 tries spaced 50 ms apart give the 30-second limit, plus the time taken by the
        // condition itself.
        if (!holds(condition, 600))
            throw new AssertionError("条件未在30秒内满足");
    }

    private static boolean holds(Callable<Boolean> condition, int tries) throws Exception {
        for (int i = 0; i < tries; i++) {
            // The condition runs on the EDT so it reads Swing state between event handlers.
            if (onEdt(condition).booleanValue())
                return true;
            Thread.sleep(50);
        }
        return false;
    }

    protected static void click(Component c, int button) throws Exception {
        // Clicks 5 pixels in from the component's top-left corner.
        click(c, 5, 5, button);
    }

    /** a click on a row of a table, as the user makes it */
    protected static void clickRow(final FTable table, final int row, int button) throws Exception {
        Rectangle cell = onEdt(new Callable<Rectangle>() {
            public Rectangle call() {
                // The rectangle of column 0 in the right-hand table; the click lands 5 pixels into
                // it at half its height, so a row at y 40 with height 20 is clicked at (x + 5,
                // 50).
                return table.getRightActiveTable().getCellRect(row, 0, true);
            }
        });
        click(table.getRightActiveTable(), cell.x + 5, cell.y + cell.height / 2, button);
    }

    /** a click dispatched on the EDT; returns when it is handled or has opened a modal dialog */
    protected static void click(final Component c, final int x, final int y, final int button) throws Exception {
        // Posted with invokeLater so a modal dialog opened by the click blocks the EDT handler and
        // not the test thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Only the press carries the button's down mask, and for button 3 only the press
                // is flagged as the popup trigger; events go in the order press, release, click.
                int mask = button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
                for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED})
                    c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_PRESSED ? mask : 0,
                            x, y, 1, button == MouseEvent.BUTTON3 && id == MouseEvent.MOUSE_PRESSED, button));
            }
        });
        // This empty round trip returns once the posted click has been handled, or once a modal
        // dialog opened by it starts pumping the event queue.
        onEdt(new Callable<Object>() {
            public Object call() {
                return null;
            }
        });
    }

    /** presses a button later on the EDT: what it opens may be modal */
    protected static void press(final AbstractButton button) {
        // Returns at once, before the click happens, so callers wait for its result.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
    }

    /** a toolbar button of the module */
    protected static AbstractButton toolbar(FModulePanel module, String title) {
        Component[] buttons = module.getToolBar().getComponents();
        for (int i = 0; i < buttons.length; i++)
            if (buttons[i] instanceof AbstractButton && title.equals(((AbstractButton) buttons[i]).getText()))
                return (AbstractButton) buttons[i];
        // Reached when no toolbar child is a button with exactly that text.
        throw new AssertionError("没有按钮 " + title);
    }

    /** waits for a showing window of that class (and title, if given) */
    protected static <T extends Window> T waitForWindow(final Class<T> type, final String title) throws Exception {
        final Object[] found = new Object[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Window[] windows = Window.getWindows();
                // Searched from last to first, so the last matching window in getWindows order is
                // taken.
                for (int i = windows.length - 1; i >= 0; i--)
                    if (type.isInstance(windows[i]) && windows[i].isShowing() && (title == null
                            || windows[i] instanceof Dialog && title.equals(((Dialog) windows[i]).getTitle()))) {
                        found[0] = windows[i];
                        return true;
                    }
                return false;
            }
        });
        return (T) found[0];
    }

    /** waits for a message box, answers it with its first (OK/Yes) or second button, and gives its message */
    protected static String answer(final boolean first) throws Exception {
        final MessageBox box = waitForWindow(MessageBox.class, null);
        return onEdt(new Callable<String>() {
            public String call() {
                JOptionPane pane = (JOptionPane) box.getContentPane();
                // The answer is given by setting the JOptionPane value to the first or second of
                // its option objects.
                pane.setValue(pane.getOptions()[first ? 0 : 1]);
                return pane.getMessage().toString();
            }
        });
    }

    /** waits for a file chooser and chooses that file */
    protected static void chooseFile(final File file) throws Exception {
        final JDialog[] dialog = new JDialog[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Window[] windows = Window.getWindows();
                // Every window is scanned, and the last showing JDialog that holds a JFileChooser
                // anywhere inside is kept.
                for (int i = 0; i < windows.length; i++)
                    if (windows[i] instanceof JDialog && windows[i].isShowing()
                            && find((Container) windows[i], JFileChooser.class) != null)
                        dialog[0] = (JDialog) windows[i];
                return dialog[0] != null;
            }
        });
        onEdt(new Callable<Object>() {
            public Object call() {
                JFileChooser chooser = find(dialog[0], JFileChooser.class);
                chooser.setSelectedFile(file);
                // approveSelection acts as the chooser's approve button would, with that file
                // selected.
                chooser.approveSelection();
                return null;
            }
        });
    }

    /** the button of that text inside */
    protected static AbstractButton button(Container root, String text) {
        // Depth-first: a child is tested before its descendants and earlier children before later
        // ones; null when nothing matches.
        Component[] children = root.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof AbstractButton && text.equals(((AbstractButton) children[i]).getText()))
                return (AbstractButton) children[i];
            if (children[i] instanceof Container) {
                AbstractButton found = button((Container) children[i], text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** the first component of that class inside */
    protected static <T> T find(Container root, Class<T> type) {
        // Same depth-first order as button; a container that is itself of the type is returned
        // before its children are searched.
        Component[] children = root.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (type.isInstance(children[i]))
                return (T) children[i];
            if (children[i] instanceof Container) {
                T found = find((Container) children[i], type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * lists the bills of the status, finds the page of the bill of that number and selects it; lists again if a late
     * refresh takes it away or a listing started before the module was ready never ends
     */
    protected static void selectBill(final BGMain main, final String status, final String billNo) throws Exception {
        // Up to six attempts, numbered 0 to 5, each listing the bills afresh.
        for (int attempt = 0; ; attempt++) {
            onEdt(new Callable<Object>() {
                public Object call() {
                    // Total rows of -1 mark the listing as not done; the poll below waits until a
                    // real count replaces it.
                    main.pageroller.setTotalRows(-1);
                    FComboBox combo = (FComboBox) main.getSearchCard().getSubControl("status");
                    // When the combo already shows the status, search is called; otherwise only
                    // the combo value is changed.
                    if (status.equals(combo.getValue()))
                        main.search();
                    else
                        combo.setValue(status);
                    return null;
                }
            });
            final int[] row = {-1};
            // 200 polls of 50 ms give each attempt about 10 seconds to find the bill.
            boolean listed = holds(new Callable<Boolean>() {
                public Boolean call() {
                    FTable bills = main.getHightable();
                    // A negative count means the listing has not finished, and a hidden table is
                    // not read.
                    if (main.pageroller.getTotalRows() < 0 || !bills.isShowing())
                        return false;
                    for (int i = 0; i < bills.getRowCount(); i++)
                        if (billNo.equals(bills.getDataByIndex(i).get("b_voubill_no")))
                            row[0] = i;
                    // When the bill is not on this page and pages remain, it jumps to the next
                    // page and the next poll reads it; a bill on page 3 is reached after two
                    // jumps.
                    if (row[0] < 0 && main.pageroller.getCurrentPageIndex() < main.pageroller.getTotalPage())
                        main.pageroller.onJump(main.pageroller.getCurrentPageIndex() + 1);
                    return row[0] >= 0;
                }
            }, 200);
            // Only after the sixth attempt fails to list the bill does the test fail, with the
            // bill number as message.
            if (!listed && attempt == 5)
                throw new AssertionError(billNo);
            if (!listed)
                continue;
            clickRow(main.getHightable(), row[0], MouseEvent.BUTTON1);
            // The pause lets a late refresh run before the check that the bill is still the
            // current row.
            Thread.sleep(300);
            // On the last attempt it returns without checking the selection.
            if (attempt == 5 || onEdt(new Callable<Boolean>() {
                public Boolean call() {
                    return main.getHightable().getCurrentRow() != null
                            && billNo.equals(main.getHightable().getCurrentRow().get("b_voubill_no"));
                }
            }).booleanValue())
                return;
        }
    }

    /** a value put into a cell, as the cell editor puts it */
    protected static void edit(final FTable table, final int row, final String column, final Object value)
            throws Exception {
        onEdt(new Callable<Object>() {
            public Object call() {
                // The column id is turned into its model index, and the value goes straight into
                // the right-hand table's model, with no editor component involved.
                int col = table.getColumnById(column).getModelIndex();
                table.getRightActiveTable().getModel().setValueAt(value, row, col);
                return null;
            }
        });
    }

    /** sets the value of a control of a window */
    protected static void set(final Container root, final String id, final Object value) throws Exception {
        onEdt(new Callable<Object>() {
            public Object call() {
                // The value goes to the first control with that id found under root.
                UITools.getFirstControlById(root, id).setValue(value);
                return null;
            }
        });
    }

    protected static void pressEnter(final Component c) throws Exception {
        onEdt(new Callable<Object>() {
            public Object call() {
                // Only a KEY_PRESSED event is dispatched, with no typed or released event after
                // it.
                c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER,
                        '\n'));
                return null;
            }
        });
    }
}
