/*
 * Wraps two Spring-configured services for file numbers (文号), and most methods simply delegate to
 * them. Three methods, save, update and getFileNo, also read every file in a local obtemp
 * directory into byte arrays and send them along as an attachment list. getFileNoData and
 * getFileNo turn user input into a file-number name and look it up through getDatas using an SQL
 * condition fragment. showOB, addob and deleteob drive the attachment dialog through
 * InputOperation and InputOB; showOB returns the file id that the caller must keep and pass back
 * on its next call.
 */
package com.milatec.budget.sysfileno.ui;

import com.milatec.budget.input.operation.InputOperation;
import com.milatec.budget.sysfileno.ibs.IFILENO;
import com.milatec.budget.sysfileno.ibs.IFileNOPro;
import com.milatec.budget.util.InputOB;
import com.milatec.budget.util.NumberUtils;
import com.milatec.budget.util.StringUtil;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.dictionary.interfaces.IDictionary;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.DateHandler;
import com.milatec.pf.util.XMLData;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.springframework.beans.factory.BeanFactory;

public class FNoOpreration {

	/**
	 * <p> 文号共有的一些方法 </p>
	 */
	
	private IFILENO FileNoBean;
	/**
	 * FProBean handles prefix maintenance (getFPreByMb, savepre, isUsed, deletePro); FileNoBean
	 * handles every other delegated call.
	 */
	private IFileNOPro FProBean;
	/**
	 * Shared by showOB, addob and deleteob, so all three work on the same set of temporary
	 * attachment files.
	 */
	private InputOperation op = new InputOperation();
	private IDictionary dictionary = null;
	/**
	 * Base directory whose obtemp subfolder holds the staged attachments read by save, update and
	 * getFileNo.
	 */
	private String milatec = "C:\\Documents and Settings\\foundercy";

	/**
	 * Both services come from one Spring configuration and the dictionary service from another; an
	 * unknown bean name fails here, before any method can be used.
	 */
	public FNoOpreration(){
		BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/budget/sysfileno/conf/filenoconf.xml");
		FileNoBean = (IFILENO) factory.getBean("bg.filenoService");
		FProBean = (IFileNOPro) factory.getBean("bg.filenoproService");
		
		BeanFactory dictionaryfactory = BeanFactoryUtil.getSpringBeanFactory("com/milatec/pf/dictionary/interfaces/dictionary.xml");
		dictionary = (IDictionary)dictionaryfactory.getBean("sys.dictionaryService");
	}
	
	/**取年度**/
	public Hashtable getPeriod() throws Exception {
		return FileNoBean.getPeriod();
	}

	/**查找前缀**/
	public List getPros(String condition) throws Exception{
		return FileNoBean.getPros(condition);
	}

	public boolean deleteFileNo(String file_id) throws Exception {
		return FileNoBean.deleteFileNo(file_id);
	}

	/**判断该文号是否已用**/
	public boolean isUsedFileNo(String file_id) throws Exception {
		return FileNoBean.isUsedFileNo(file_id);
	}

	/**保存新创建的前缀**/
	public String saveFilePre(String prename, String mb_id) throws Exception {
		return FileNoBean.saveFilePre(prename, mb_id);
	}
	
	/**判断文号前缀是否已经存在**/
	public List isExist(String prename, String mb_id) throws Exception{
		return FileNoBean.isExist(prename, mb_id);
	}

	/**获取数据的条数**/
	public int getFileNoCount(String type, XMLData value)throws Exception {
		return FileNoBean.getFileNoCount(type, value);
	}

	/**型录增加一条文号数据**/
	public XMLData oneinsert(XMLData data) throws Exception {
		return FileNoBean.oneinsert(data);
	}

	/**保存**/
	public String save(XMLData filenodata) throws Exception{
		// Each file in obtemp becomes one XMLData with ob_name, ob_type and the raw bytes under
		// ob; if the directory is absent, listFiles returns null and an empty list is sent.
		List list = new ArrayList();
		File[] file = new File(milatec + System.getProperty("file.separator") + "obtemp").listFiles();
		if(file != null){
			for(int i = 0; i < file.length; i++){
				InputStream is = new FileInputStream(file[i]);
				byte[] blobByte;
				try {
					// The buffer is sized from available() and filled by a single read call.
					blobByte = new byte[is.available()];
					is.read(blobByte);
				} finally {
					is.close();
				}
				// getName holds only the last path element, so s is -1 and ob_name starts at index
				// 0; for example "scan.pdf" gives ob_name "scan" and ob_type "pdf", while a name
				// with no dot makes e -1 and substring throws, aborting the whole call.
				int s = file[i].getName().lastIndexOf(System.getProperty("file.separator"));
				int e = file[i].getName().lastIndexOf(".");
				String ob_name = file[i].getName().substring(s + 1, e);
				String ob_type = file[i].getName().substring(e + 1);
				XMLData data = new XMLData();
				data.put("ob_type", ob_type);
				data.put("ob_name", ob_name);
				data.put("ob", blobByte);
				
				is.close();
				list.add(data);
			}
		}
		
		// The service receives the record together with every attachment collected above.
		return FileNoBean.save(filenodata, list);	
	}
	
	/**修改**/
	public boolean update(XMLData filenodata) throws Exception{
		// Collects attachments the same way as save, then passes them to the service's update.
		List list = new ArrayList();
		File[] file = new File(milatec + System.getProperty("file.separator") + "obtemp").listFiles();
		if(file != null){
			for(int i = 0; i < file.length; i++){
				InputStream is = new FileInputStream(file[i]);
				byte[] blobByte;
				try {
					blobByte = new byte[is.available()];
					is.read(blobByte);
				} finally {
					is.close();
				}
				int s = file[i].getName().lastIndexOf(System.getProperty("file.separator"));
				int e = file[i].getName().lastIndexOf(".");
				String ob_name = file[i].getName().substring(s + 1, e);
				String ob_type = file[i].getName().substring(e + 1);
				XMLData data = new XMLData();
				data.put("ob_type", ob_type);
				data.put("ob_name", ob_name);
				data.put("ob", blobByte);
				
				is.close();
				list.add(data);
			}
		}
		return FileNoBean.update(filenodata, list);
	}
	
	/**根据条件查找**/
	public List getDatas(String condition) throws Exception{
		return FileNoBean.getDatas(condition);
	}

	/**取总编号的第一级数据**/
	public List getEndata() throws Exception{
		return FileNoBean.getEndata();
	}
	
	/**查看使用该文号的指标**/
	public List FindBudgets(String file_id) throws Exception{
		return FileNoBean.FindBudgets(file_id);
	}

	/**判断文号是否输入正确，如果已存在则返回该行数据**/
	public XMLData getFileNoData(FTreeAssistInput file_id) throws Exception{
		XMLData filedata = new XMLData();
		
		if(file_id.getSelectedData() != null){
			filedata.put("file_name", file_id.getSelectedData().get("chr_name"));
			filedata.put("file_id", file_id.getSelectedData().get("chr_id"));
			filedata.put("file_code", file_id.getSelectedData().get("chr_code"));
		}else{
			String file = file_id.getText().trim();
			// Single quotes are doubled so the typed text can sit inside the SQL string literal.
			String condition = "and chr_name = '" + file.replace("'", "''") + "'";
			List rs = getDatas(condition);
			if(rs.size() > 0){
				filedata.put("file_name", ((XMLData)rs.get(0)).get("chr_name"));
				filedata.put("file_id", ((XMLData)rs.get(0)).get("chr_id"));
				filedata.put("file_code", ((XMLData)rs.get(0)).get("chr_code"));
			}else{
				// Accepts half-width or full-width brackets, and half-width wins when both appear;
				// for example "财教[2006]1" splits into str1 {"财教","2006]1"} and then str2
				// {"2006","1"}.
				String[] str1 = {}, str2 = {};
				if(StringUtil.contain(file, "[") || StringUtil.contain(file, "［")){
					if(StringUtil.contain(file, "[")){
						str1 = StringUtil.split(file, "[");
					}else{
						str1 = StringUtil.split(file, "［");
					}
					
					// Rejects an empty prefix, or no text after the opening bracket.
					if((str1[0].trim()).equals("") || str1.length <= 1){
						throw new Exception("文号中的前缀、文号年度、文序号不能为空");
					}
					
					if(StringUtil.contain(str1[1], "]") || StringUtil.contain(str1[1], "］")){
						if(StringUtil.contain(str1[1], "]")){
							str2 = StringUtil.split(str1[1], "]");
						}else{
							str2 = StringUtil.split(str1[1], "］");
						}
					}else{
						throw new Exception("文号请按 ‘前缀[文号年度]文序号’ 格式填写,  如财教[2006]1");
					}
					
					// str2 with one element or fewer means nothing follows the closing bracket, so
					// the sequence number is missing.
					if((str1[0].trim()).equals("") || str2.length <= 1){
						throw new Exception("文号中的前缀、文号年度、文序号不能为空");
					}else{
						if(NumberUtils.isNumber(str2[0].trim()) && NumberUtils.isNumber(str2[1].trim())){
							filedata.put("file_pre", str1[0].trim());
							// If the current year is Y, years Y-3 through Y+6 are accepted, the
							// same ten values getYearmodel offers.
							int minyear = DateHandler.getCurrentYear() - 3;
							int maxyear = minyear + 9;
							long year = Long.parseLong(str2[0].trim());
							if(year < minyear || year > maxyear){
								throw new Exception("文号年度必须在 " + minyear + " 和 " + maxyear + " 之间");
							}else{
								filedata.put("file_year", str2[0].trim());
							}
							
							filedata.put("file_num", str2[1].trim());
							// The rebuilt name always uses half-width brackets and ends in 号, so
							// "财教 [2006] 1" becomes 财教[2006]1号.
							String name = filedata.get("file_pre").toString().trim() + "[" + filedata.get("file_year").toString().trim() + "]" + filedata.get("file_num").toString().trim() + "号";
							filedata.put("file_name", name);
						}else{
							throw new Exception("文号年度和文序号请用数字填写　");
						}
					}
				}else{
					throw new Exception("文号请按 ‘前缀[文号年度]文序号’ 格式填写,  如财教[2006]1");
				}
			}
		}
		
		return filedata;
		
	}
	
	/**根据文号名称取文号的所有相信**/
	public XMLData getFileData(String name) throws Exception{
		XMLData filedata = new XMLData();
		// A null name is written into the condition as the text null; when nothing matches, an
		// empty XMLData is returned.
		String condition = " and chr_name = '" + (name == null ? null : name.replace("'", "''")) + "' ";
		List rs = FileNoBean.getDatas(condition);
		if(rs.size() > 0){
			XMLData data = (XMLData)rs.get(0);
			filedata = billfdata(data);
		}
		
		return filedata;
	}

	/**把取出的数据对字段名称进行赋值**/
	public XMLData billfdata(XMLData data) throws Exception{
		// Maps stored column names such as chr_id, title and memo to the form's field names. The
		// stored file_pre is a prefix id that is looked up to get its display name, and that
		// lookup must return at least one row or get(0) throws. Null data yields every key set to
		// null, which clears the form.
		XMLData filedata = new XMLData();
		if(data != null){
			String pre_id = data.get("file_pre").toString();
			String precon = " and chr_id = '" + pre_id + "' ";
			String file_pre = ((XMLData)FileNoBean.getPros(precon).get(0)).get("chr_name").toString();
			filedata.put("file_pre", file_pre);
			filedata.put("file_year", data.get("file_year"));
			filedata.put("file_num", data.get("file_num"));
			filedata.put("file_id", data.get("chr_id"));
			filedata.put("file_code", data.get("chr_code"));
			filedata.put("file_name", data.get("chr_name"));
			filedata.put("file_title", data.get("title"));
			filedata.put("file_date", data.get("file_date"));
			filedata.put("remark", data.get("memo"));
		}else{
			filedata.put("file_pre", null);
			filedata.put("file_year", null);
			filedata.put("file_num", null);
			filedata.put("file_id", null);
			filedata.put("file_code", null);
			filedata.put("file_name", null);
			filedata.put("file_title", null);
			filedata.put("file_date", null);
			filedata.put("remark", null);
		}
		
		return filedata;
	}

	/**先校验所输入的前缀、年度、序号是否正确，再取文号数据**/
	public XMLData getFileNo(XMLData data) throws Exception{
		
		// An empty region code from the service stops the call before any field is checked.
		String mb_id = getMbId().trim();
		if(mb_id.equals("")){
			throw new Exception("对不起，您的权限不够 ！");
		}
		
		// If any one of the three parts is null, all three are reset to "", so the checks below
		// then report the prefix as missing first.
		if(data.get("file_pre") == null || data.get("file_year") == null || data.get("file_num") == null){
			data.put("file_pre", "");
			data.put("file_year", "");
			data.put("file_num", "");
		}
		
		if(data.get("file_pre").toString().trim().equals("")){
			throw new Exception("没有填写前缀 ！");
		}else if(data.get("file_year").toString().trim().equals("")){
			throw new Exception("没有填写文号年度 ！");
		}else if(data.get("file_num").toString().trim().equals("")){
			throw new Exception("没有填写文序号 ！");
		}else{
			
			// Builds both the full-width and half-width bracket forms, because stored names may
			// use either; the full-width form is kept as file_name.
			String file_name =  data.get("file_pre").toString().trim() + "［" + data.get("file_year").toString().trim() 
							+ "］" + data.get("file_num").toString().trim().toString().trim() + "号";
			
			String name2 =  data.get("file_pre").toString().trim() + "[" + data.get("file_year").toString().trim() 
							+ "]" + data.get("file_num").toString().trim().toString().trim() + "号";
			
			data.put("file_name", file_name);
			
			// 全角和半角括号两种写法都查找
			String condition = "and (chr_name = '" + file_name.replace("'", "''") + "'" +  " or chr_name = '" + name2.replace("'", "''") +  "') ";
			List rs = getDatas(condition);
			// On a match, id and code are added and the separate parts removed, so callers can
			// tell an existing record by file_id; with no match the parts stay alongside file_name
			// for creating a new record.
			if(rs.size() > 0){
				data.put("file_id", ((XMLData)rs.get(0)).get("chr_id"));
				data.put("file_code", ((XMLData)rs.get(0)).get("chr_code"));
				data.remove("file_pre");
				data.remove("file_year");
				data.remove("file_num");
			}
			
		}
			
		List list = new ArrayList();
		File[] file = new File(milatec + System.getProperty("file.separator") + "obtemp").listFiles();
		if(file != null){
			for(int i = 0; i < file.length; i++){
				InputStream is = new FileInputStream(file[i]);
				byte[] blobByte;
				try {
					blobByte = new byte[is.available()];
					is.read(blobByte);
				} finally {
					is.close();
				}
				int s = file[i].getName().lastIndexOf(System.getProperty("file.separator"));
				int e = file[i].getName().lastIndexOf(".");
				String ob_name = file[i].getName().substring(s + 1, e);
				String ob_type = file[i].getName().substring(e + 1);
				
				XMLData obdata = new XMLData();
				obdata.put("ob_type", ob_type);
				obdata.put("ob_name", ob_name);
				obdata.put("ob", blobByte);
				
				is.close();
				list.add(obdata);
			}
		}
		
		// Attachments ride along under oblist, in the same format that save and update send.
		data.put("oblist", list);
		return data;
		
	}

	/**查找前缀的basedata，对下拉窗口赋值用**/
	public Vector getPremodel() throws Exception{
		// An empty condition is passed to getPros, and names are added in the order the service
		// returns them.
		List pres = getPros("");
		Vector vector = new Vector();
		for(int i = 0; i < pres.size(); i++){
			vector.add(i,((XMLData)pres.get(i)).get("chr_name").toString());
		}
		return vector;
	}

	/**
	 * Ten consecutive years as strings, starting three before the current year.
	 */
	public Vector getYearmodel(){
		Vector years = new Vector();
		int minyear = DateHandler.getCurrentYear() - 3;
		for(int i = 0; i < 10; i++){
			years.add(i, (new Integer(minyear)).toString());
			minyear++;
		}
		return years;
	}
	
	/**自适应查询下的取数**/
	public List getFNData(int pageIndex, int pageCount, XMLData value) throws Exception{
		return FileNoBean.getFNData(pageIndex, pageCount, value);
	}
	
	/**根据父结点查询子结点数据**/
	public List getFileNoByEn(String chr_id, int pageIndex, int pageCount) throws Exception{
		return FileNoBean.getFileNoByEn(chr_id, pageIndex, pageCount);
	}

	public String getMbId() throws Exception{
		return FileNoBean.getMbId();
	}

	public boolean isExistFile(String file_id) throws Exception{
		return FileNoBean.isExistFile(file_id);
	}

	public List getFPreByMb(String condition)throws Exception{
		return FProBean.getFPreByMb(condition);
	}

	public boolean savepre(String mb_id, List predata) throws Exception{
		return FProBean.savepre(mb_id, predata);
	}

	public boolean isUsed(String fro_id) throws Exception{
		return FProBean.isUsed(fro_id);
	}

	public boolean deletePro(String mb_id, List fros) throws Exception{
		return FProBean.delete(mb_id, fros);
	}

	/**
	 * fileId names the record whose attachments are currently staged, and the returned value must
	 * be passed in on the next call. With any part blank, the staged files are cleared if a record
	 * was loaded, and the dialog opens with an empty id. A matching id reopens with the false
	 * flag. A new id replaces the tracked one and clears the staged files when the new id is
	 * empty.
	 */
	public String showOB(FCard billCard, String fileId){
		try {
			XMLData data = billCard.getData();
			if(data.get("file_pre") == null || data.get("file_year") == null || data.get("file_num") == null){
				data.put("file_pre", "");
				data.put("file_year", "");
				data.put("file_num", "");
			}
			
			if(data.get("file_pre").toString().trim().equals("") || data.get("file_year").toString().trim().equals("") || data.get("file_num").toString().trim().equals("")){
				if(!fileId.trim().equals("")){
					op.deleteAllFile();
					fileId = "";
				}
				
				new InputOB("", true);
			}else{
				XMLData fdata = getFileNo(data);
				if(fdata.get("file_id") == null) fdata.put("file_id", "");
				String file_id = fdata.get("file_id").toString();
				if(fileId.equals(file_id)){
					new InputOB(file_id, false);
				}else{
					fileId = file_id;
					if(fileId.trim().equals("")){
						op.deleteAllFile();
					}
				
					new InputOB(file_id, true);
				}
			}
		} catch (Exception e1) {
			// Errors are only printed, so the method still returns whatever fileId held at that
			// point.
			e1.printStackTrace();
		}
		
		return fileId;
	}

	public void addob(InputOB input){
		try {
			// After adding, the list is refilled from the temp files so it shows exactly what is
			// staged; any failure is shown in a message box.
			op.addOB(input);
			input.oblist.setListData(op.getTempFile());
		} catch (Exception e1) {
			new MessageBox(e1.getMessage(), 1, 1).show();
			e1.printStackTrace();
		}
	}

	public void deleteob(InputOB input){
		try {
			// A null selected value means nothing is selected; each selected entry's text is
			// passed to deleteFile, and then the list is refilled from the temp files.
			if(input.oblist.getSelectedValue() == null){
				throw new Exception("请选择要删除的原件！");
			}
			
			Object[] selected =  input.oblist.getSelectedValues();
			for(int i = 0; i < selected.length; i++){
				op.deleteFile(selected[i].toString());
			}
			
			input.oblist.setListData(op.getTempFile());
		} catch (Exception e1) {
			new MessageBox(e1.getMessage(), 1, 1).show();
			e1.printStackTrace();
		}
	}
	
}
