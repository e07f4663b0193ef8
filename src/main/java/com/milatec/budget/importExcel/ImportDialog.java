/*
 * A Swing dialog that asks for a page range (start and end page) and a yes/no checkbox, checks the
 * range against a total page count, and keeps the answers for the caller to read once the dialog
 * closes. The constructor first fills the range with 1 to the total, then builds the layout and
 * listeners in jbInit. Key listeners on both text fields cut the last character after each key
 * release if the text is no longer a plain integer. OK checks the input, sets isOk and disposes
 * the dialog; Cancel clears isOk. Callers then read isOk(), getFromPageNum(), getEndPageNum() and
 * isSelected().
 */
package com.milatec.budget.importExcel;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.util.Resource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class ImportDialog extends JDialog {
   JPanel jpanAll = new JPanel();
   JPanel jpanCenter = new JPanel();
   JPanel jpanButton = new JPanel();
   BorderLayout borderLayout1 = new BorderLayout();
   GridBagLayout gridBagLayout1 = new GridBagLayout();
   JLabel lblFromPage = new JLabel();
   JLabel lblEndPage = new JLabel();
   JLabel lblColInfor = new JLabel();
   JCheckBox chkColInfor = new JCheckBox();
   JButton btnCancel = new JButton("",Resource.getImage("uncancel.gif"));
   JButton btnOk = new JButton("", Resource.getImage("ok.gif"));
   JTextField txtFromPage = new JTextField();
   JTextField txtEndPage = new JTextField();
   /**
    * Upper bound for the end page, also quoted in the too-large message.
    */
   int pageCount;	//总页数
   /**
    * Used only by jbInit to fill the text fields; btnOKActionPerformed declares locals of the same
    * names, so later edits never reach these fields.
    */
   String strFromPageNum = "";
   String strEndPageNum = "";
   /**
    * Result range, 1 and pageCount until OK assigns them; OK sets both before its start-after-end
    * check, so a rejected range of that kind still changes them.
    */
   int fromPageNum;
   int endPageNum;
   /**
    * True only after OK passes every check; closing through the window frame leaves it false
    * because DISPOSE_ON_CLOSE bypasses both button handlers.
    */
   boolean isOk = false;
   boolean isSelectFlag = false;
   boolean typeCheck = true;
   public ImportDialog(JDialog frame, String title, boolean modal, int PageCount)
         throws HeadlessException {
      super(frame, title, modal);
      this.pageCount = PageCount;
      this.fromPageNum = 1;
      this.endPageNum = PageCount;
      this.strFromPageNum = "1";
      this.strEndPageNum = String.valueOf(PageCount);
      this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      try {
         // Must run after the string fields are set, since jbInit copies them into the text
         // fields; pack() runs afterwards and replaces the 400x200 size set inside jbInit with the
         // preferred size.
         jbInit();
         pack();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
   
   private void jbInit() throws Exception {
      jpanAll.setLayout(borderLayout1);
      jpanCenter.setLayout(gridBagLayout1);
      lblFromPage.setPreferredSize(new Dimension(140, 20));
      lblFromPage.setText("导出开始页数：");
      lblFromPage.setHorizontalAlignment(SwingConstants.RIGHT);
      lblEndPage.setPreferredSize(new Dimension(140, 20));
      lblEndPage.setText("导出结束页数：");
      lblEndPage.setHorizontalAlignment(SwingConstants.RIGHT);
      lblColInfor.setText("数据重名是否显示：");
      lblColInfor.setPreferredSize(new Dimension(140, 20));
      lblColInfor.setHorizontalAlignment(SwingConstants.RIGHT);
      txtFromPage.setPreferredSize(new Dimension(30, 20));
      txtEndPage.setPreferredSize(new Dimension(30, 20));
      txtFromPage.setText(strFromPageNum);
      txtEndPage.setText(strEndPageNum);
      btnOk.setBorder(null);
      btnCancel.setBorder(null);
      //选择文体框只能为数字
      txtFromPage.addKeyListener(new KeyListener(){
              public void keyPressed(KeyEvent e) {

              }
              // String.getBytes uses the platform default charset, so a character encoded in
              // several bytes makes the byte count larger than the char count, and the last char
              // is removed. Example: "3" followed by a full-width digit has 2 chars but more than
              // 2 bytes, so it becomes "3".
              public void keyReleased(KeyEvent e) {
                  
              	  String fromNum = txtFromPage.getText();
              	  String strOldNum = "" ;
              	  int num = fromNum.length();
              	  //如果输入的是多字节字符则去掉最后一个字符
                  int m = fromNum.getBytes().length;
                  if((m != num)){
                  	strOldNum = fromNum.substring(0, num - 1);
                  	txtFromPage.setText(strOldNum);
                  }
                  //如果输入的不是数字则显示原有数字
                  fromNum = txtFromPage.getText();
                  num = fromNum.length();
                  // Example: "12a" fails to parse and becomes "12". Empty text also fails, but num
                  // is 0 so nothing is cut; OK rejects empty text later. A leading minus such as
                  // "-5" parses and stays, and OK's range checks deal with it.
                  try {
					Integer.parseInt(fromNum);
				} catch (NumberFormatException en) {
					if (num > 0) {
						strOldNum = fromNum.substring(0, num - 1);
						txtFromPage.setText(strOldNum);
					}
				}
              }
              public void keyTyped(KeyEvent e) {
              	
              }
          });
      //选择文体框只能为数字
      txtEndPage.addKeyListener(new KeyListener(){
              public void keyPressed(KeyEvent e) {

              }
              // Same two trimming rules as the start-page field.
              public void keyReleased(KeyEvent e) {
              	  String endNum = txtEndPage.getText();
              	  String strOldNum = "" ;
              	  int num = endNum.length();
              	  //如果输入的是多字节字符则去掉最后一个字符
                  int m = endNum.getBytes().length;
                  if((m != num)){
                  	strOldNum = endNum.substring(0, num - 1);
                      txtEndPage.setText(strOldNum);
                  }
                  //如果输入的不是数字则显示原有数字
                  endNum = txtEndPage.getText();
                  num = endNum.length();
                  try {
                      Integer.parseInt(endNum);
                  } catch (NumberFormatException en) {
                      if (num > 0) {
                          strOldNum = endNum.substring(0, num - 1);
                          txtEndPage.setText(strOldNum);
                      }
                  }
          	  }
              public void keyTyped(KeyEvent e) {

              }
          });
      this.setTitle("EXCEL导出条件设置");
      this.setSize(new Dimension(400, 200));
      chkColInfor.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
        	chkActionPerformed(e);
         }
      });
      btnOk.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(ActionEvent e) {
            btnOKActionPerformed(e);
         }
      });
      btnCancel.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(ActionEvent e) {
            btnCancelActionPerformed(e);
         }
      });
      chkColInfor.setPreferredSize(new Dimension(30, 20));
      getContentPane().add(jpanAll, BorderLayout.CENTER);
      jpanAll.add(jpanCenter, BorderLayout.CENTER);
      // Column 0 holds the right-aligned labels and column 1 the inputs; rows 0, 1 and 2 are start
      // page, end page and the checkbox.
      jpanCenter.add(lblFromPage,    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
      jpanCenter.add(txtFromPage, 	 new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
      jpanCenter.add(txtEndPage,     new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
      jpanCenter.add(lblEndPage,     new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
      jpanCenter.add(lblColInfor,    new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
      jpanCenter.add(chkColInfor,    new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
      jpanAll.add(jpanButton, BorderLayout.SOUTH);
      jpanButton.add(btnOk, null);
      jpanButton.add(btnCancel, null);
   }

   /**
    * Checks run in a fixed order and stop at the first failure: empty start, empty end, start
    * below 1, end above pageCount, then start after end. Example with pageCount 10: "3" and "12"
    * fails the fourth check; "5" and "2" fails the last; "4" and "4" passes as a one-page range.
    */
   protected void btnOKActionPerformed(ActionEvent e) {
	  String strFromPageNum = txtFromPage.getText();
	  String strEndPageNum = txtEndPage.getText();
	  String strPageCount = String.valueOf(pageCount);
      if(strFromPageNum == null  || "".equalsIgnoreCase(strFromPageNum)){
    	  MessageBox.msgBox(this,"开始页数不可以为空！",1);
    	  return;
      }
      if(strEndPageNum == null  || "".equalsIgnoreCase(strEndPageNum)){
    	  MessageBox.msgBox(this,"结束页数不可以为空！",1);
    	  return;
      }
	  if(Integer.parseInt(strFromPageNum) < 1){
		  MessageBox.msgBox(this,"开始页数不可以小于1！",1);
		  return;
	  }
	  // A negative end such as "-2" passes this check, but the start-after-end check then rejects
	  // it because the start is already at least 1.
	  if(Integer.parseInt(strEndPageNum) > pageCount){
		  MessageBox.msgBox(this,new StringBuffer("结束页数不可以大于总页数").append(strPageCount).append("页 ！").toString(),1);
		  return;
	  }
	  this.fromPageNum = Integer.parseInt(strFromPageNum);
	  this.endPageNum = Integer.parseInt(strEndPageNum);
	  // Only start greater than end is rejected, so equal values are allowed.
	  if((strFromPageNum != null && !"".equalsIgnoreCase(strFromPageNum)) && (strEndPageNum != null && !"".equalsIgnoreCase(strEndPageNum)) && fromPageNum > endPageNum){
    	  MessageBox.msgBox(this,"开始页数不可以大于结束页数！",1);
    	  return;
      }
      // The only place isOk becomes true.
      isOk = true;
      dispose();
   }

   protected void btnCancelActionPerformed(ActionEvent e) {
      // Clearing isOk here matters because OK may have run before with a failing check; the page
      // fields may hold values from that attempt.
      isOk = false;
      dispose();
   }
   protected void chkActionPerformed(ActionEvent e) {
   // Keeps isSelectFlag equal to the checkbox state after each click; it starts false, matching
   // the box's default unchecked state.
   if(chkColInfor.isSelected()){
           isSelectFlag = true;
       }else{
       isSelectFlag = false;
       }
   }
   private boolean compare(int a, int b) {
      
      return false;
   }
   /**
    * Returns 1 unless OK has assigned a value; read it only when isOk() is true.
    */
   public int getFromPageNum() {

       return fromPageNum;
   }
   public int getEndPageNum() {
       return endPageNum;
   }
   public boolean isOk() {
       return isOk;
   }
   public boolean isSelected() {
       return isSelectFlag;
   }
}
