/*
 * Lets a user set default field values for an input form and keeps them in a tab-separated text
 * file per user and per form. The constructor makes sure the storage folders exist and reads that
 * file into row_data. init builds a modal dialog from an XML layout, places the given input panel
 * inside it, turns off checking on its tree assist inputs and fills it with row_data. showFrame
 * relies on init having created the dialog. Button clicks reach click, which saves the panel's
 * data to the file, closes the dialog or empties the panel. The file holds a header line of keys
 * and a line of values in the same order.
 */
package com.milatec.budget.input.ui;

import com.milatec.budget.util.RefAdapter;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FScrollPane;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.gl.viewer.FInputPanel;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JDialog;

/**
 * 默认值设置窗口
 */
public class DefaultValue {
    /** 编辑页面 */
    private FInputPanel card;

    /** 存储默认值的txt文件 */
    private File file;

    /** 默认值的存储路径 */
    private String milatec = "C:\\Documents and Settings\\budgetclient";

    /**
     * Built once when the object is created, so the folder is fixed to the value of
     * Global.user_code at that moment.
     */
    private String url = milatec + System.getProperty("file.separator") + Global.user_code;

    /** 加载到本界面的JFrame名称 */
    private String fileName = "";

    /** 列名 */
    private String[] title;

    /** 页面 */
    private JDialog dg;


    /** 获取txt文件中的值 */
    public XMLData row_data = null;

    /**
     * @param frame 父页面
     */
    public DefaultValue(InputFrame frame) {
        try {
            File dir = new File(milatec);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // fileName has to be set before reading, because the file path is built from it.
            fileName = frame.name;
            SetDefaultValueByFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化页面
     *
     * @param frame 父页面 用来显示是哪个编辑页面从而获取对应的txt文件
     * @param card 编辑页面
     */
    public void init(InputFrame frame, FInputPanel card) {
        File dir = new File(milatec);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The dialog is modal and owned by the frame, so showing it blocks the caller until it is
        // hidden.
        dg = new JDialog(frame, "默认值设置", true);
        this.card = card;
        fileName = frame.name;
        dg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        try {
            // The layout must contain a panel with id "panel", a scroll pane with id "panel_card"
            // and the buttons handled in click.
            UIControlFactory factory = new UIControlFactory("com/milatec/budget/frame/xml/batchinputframe.xml");
            dg.getContentPane().add((FPanel) factory.createControlById("panel"));
            // Each button gets a RefAdapter wrapping this object as its action listener.
            List list = UITools.getControlByType(dg, "button");
            for (int i = 0; list != null && i < list.size(); i++) {
                ((FButton) list.get(i)).addActionListener(new RefAdapter(this));
            }
            List list_panel = UITools.getControlById(dg, "panel_card");
            FScrollPane panel = (FScrollPane) list_panel.get(0);
            panel.addControl(card);
            List list_card = card.getSubControls();
            //取消编辑页面中树形辅助录入框的校验
            for (int i = 0; i < list_card.size(); i++) {
            	// The simple class name is cut from getClass().toString(), e.g. "class
            	// com.milatec.pf.dictionary.control.FTreeAssistInput" becomes "FTreeAssistInput".
            	// Subclasses with other names are not matched.
            	String str = list_card.get(i).getClass().toString() ;
            	String type = str.substring(str.lastIndexOf(".") + 1 ) ;
            	if(type.equalsIgnoreCase("FTreeAssistInput")) {
            		((FTreeAssistInput)list_card.get(i)).setIsCheck(false);
            	}
            }
            // Shows the values read from the file when the object was constructed.
            card.setData(row_data);
        } catch (Exception e) {
            // On any failure an error box is shown and the method returns before the dialog is
            // sized, centred or given a close listener.
            new MessageBox(e.getMessage(), 2, 1).show();
            return;
        }
        //默认值设置界面不给调整大小
        dg.setResizable(false);
        dg.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
        Dimension d = new Dimension(350, 300);
        dg.setSize(d);
        // Centres the 350x300 dialog on screen. On a 1024x768 screen it is placed at (337, 234).
        dg.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2, (Toolkit.getDefaultToolkit()
            .getScreenSize().height - d.height) / 2);
        // The dialog stays hidden until showFrame is called.
        dg.setVisible(false);
    }

    /**
     * 显示界面
     */
    public void showFrame() {
        dg.setVisible(true);
    }

    /**
     * 关闭界面
     */
    public void close() {
        dg.setVisible(false);
    }

    /**
     * 将设置好的数据存入txt文件
     *
     * @throws Exception 保存默认值失败
     */
    private void saveValue() throws Exception {
        row_data = card.getData();
        // Keys are taken in keySet order and values are then read in that same order, so header
        // and value columns line up.
        Iterator it = row_data.keySet().iterator();
        title = new String[row_data.size()];
        int n = 0;
        while (it.hasNext()) {
            title[n++] = it.next().toString();
        }
        String[] value = new String[title.length];
        for (int i = 0; i < value.length; i++) {
        	// A null value is written as an empty string, so the value line keeps one cell per
        	// key.
        	if (row_data.get(title[i]) == null) {
				value[i] = "";
			} else {
				value[i] = row_data.get(title[i]).toString();
			}
        }
        try {
            // FileWriter replaces the whole file, so only the latest defaults are kept.
            FileWriter resultFile = new FileWriter(file);
            PrintWriter myFile = new PrintWriter(resultFile);
            for (int i = 0; i < title.length; i++) {
                if (i < title.length - 1) {
                    myFile.print(title[i] + "\t");
                } else {
                    myFile.print(title[i]);
                }
            }
            myFile.println("");
            for (int i = 0; i < value.length; i++) {
                if (i < value.length - 1) {
                    myFile.print(value[i] + "\t");
                } else {
                    myFile.print(value[i]);
                }
            }
            myFile.flush();
            myFile.close();
        } catch (Exception e) {
            e.printStackTrace();
            // The cause is replaced by a fixed message, and close below is skipped, so the dialog
            // stays open.
            throw new Exception("保存默认值失败！");
        }
        close();
    }

    /**
     * 通过文件动态赋值
     *
     * @throws IOException 关闭文件失败
     */
    private void SetDefaultValueByFile() throws IOException {
        BufferedReader in = null;
        try {
            File dir = new File(url);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // An empty file is created on first use so the reader below can open it.
            file = new File(url + System.getProperty("file.separator") + fileName + ".txt");
            if (!file.exists()) {
                file.createNewFile();
            }
            in = new BufferedReader(new FileReader(file));
            String str;
            List cell_list = new ArrayList();
            while ((str = in.readLine()) != null) {
                // String.split drops trailing empty strings, so a value line ending in empty cells
                // comes back shorter than the header. The loop below follows the value line's
                // length.
                String[] row = str.split("\t");
                cell_list.add(row);
            }
            row_data = new XMLData();
            // Only the first two lines are used. An empty file leaves row_data empty.
            if (cell_list.size() > 0) {
                title = (String[]) cell_list.get(0);
                String[] column = (String[]) cell_list.get(1);
                for (int j = 0; j < column.length; j++) {
                    row_data.put(title[j], column[j]);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * 按钮点击事件
     *
     * @param e 按钮事件
     * @throws Exception 保存默认值失败
     */
    public void click(ActionEvent e) throws Exception {
        String id = "";
        try {
            // The id comes from a public no-argument getId on the event source. A source without
            // one is logged and ignored.
            Method m = e.getSource().getClass().getMethod("getId", null);
            id = (String) m.invoke(e.getSource(), null);
        } catch (Exception e1) {
            LogClient.error(e1.getMessage());
            return;
        }
        // Ids are compared ignoring case, and unknown ids do nothing.
        if (id.equalsIgnoreCase("btn_ok")) {
            saveValue();
        } else if (id.equalsIgnoreCase("btn_cancel")) {
            close();
        } else if (id.equalsIgnoreCase("btn_clear")) {
            // Only empties the panel. The file keeps its old values until OK saves.
            card.setData(null);
        }
    }
}
