package com.milatec.budget.sysfileno.ibs;

import com.milatec.pf.util.XMLData;

import java.util.Hashtable;
import java.util.List;

/**
 *<p>系统文件自编号</p>
 */

public interface IFILENO {
	public Hashtable getPeriod() throws Exception;

	/**
	 * 查询文号前缀
	 * @param str
	 * @return
	 * @throws Exception
	 */
	public List getPros(String str) throws Exception;

	/**
	 * 获取文号数据
	 * @param pageid
	 * @param pagecount
	 * @param condition
	 * @return
	 * @throws Exception
	 */
	public List getFileNodata(int pageid,int pagecount, String condition, XMLData data) throws Exception;

	/**
	 * 取文号数据的总数
	 * @param condition
	 * @return
	 * @throws Exception
	 */
	public int getFileNoCount(String condition, XMLData data) throws Exception;
	
	/**
	 * 型录增加一条文号数据 
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public XMLData oneinsert(XMLData data) throws Exception;

	/**
	 * 保存文号数据
	 * @param filenodata
	 * @return
	 * @throws Exception
	 */
	public String save(XMLData filenodata, List list) throws Exception;

	/**
	 * 修改文号数据
	 * @param filenodata
	 * @return
	 * @throws Exception
	 */
	public boolean update(XMLData filenodata, List list) throws Exception;

	/**
	 * 根据输入条件取文号数据
	 * @param condition
	 * @return
	 * @throws Exception
	 */
	public List getDatas(String condition) throws Exception;

	/**
	 * 取总编号的第一级数据
	 * @return
	 * @throws Exception
	 */
	public List getEndata() throws Exception;

	/**
	 * 删除文号
	 * @param file_id
	 * @return
	 * @throws Exception
	 */
	public boolean deleteFileNo(String file_id) throws Exception;

	/**
	 * 自适应查询下的取数
	 * @param pageIndex
	 * @param pageCount
	 * @param value
	 * @return
	 * @throws Exception
	 */
	public List getFNData(int pageIndex, int pageCount, XMLData value) throws Exception;

	/**
	 * 根据父结点查询子结点数据
	 * @param chr_id
	 * @param pageIndex
	 * @param pageCount
	 * @return
	 * @throws Exception
	 */
	public List getFileNoByEn(String chr_id, int pageIndex, int pageCount) throws Exception;

	/**
	 * 查看使用该文号的指标
	 * @param file_id
	 * @return
	 * @throws Exception
	 */
	public List FindBudgets(String file_id) throws Exception;

	/**
	 * 保存新创建的文号前缀
	 * @param pre_name
	 * @return
	 * @throws Exception
	 */
	public String saveFilePre(String pre_name, String mb_id) throws Exception;

	/**
	 * 查找文号前缀是否已经存在
	 * @param pre_name
	 * @return
	 * @throws Exception
	 */
	public List isExist(String pre_name, String mb_id) throws Exception;

	/**
	 * 判断该文号是否已经被使用过
	 * @param file_id
	 * @return
	 * @throws Exception
	 */
	public boolean isUsedFileNo(String file_id) throws Exception;

	/**
	 * 获取当前操作员的区划编码
	 * @return
	 * @throws Exception
	 */
	public String getMbId() throws Exception;

	/**
	 * 判断该文号目录下是否有文号
	 * @param file_id
	 * @return
	 * @throws Exception
	 */
	public boolean isExistFile(String file_id) throws Exception;
	
}
