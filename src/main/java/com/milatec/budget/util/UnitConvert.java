/*
 * Converts money amounts in list tables between five display units, whose codes 0 to 4 map to
 * divisors 1, 10, 100, 1000 and 10000. A value is rescaled by multiplying by the old unit's
 * divisor and dividing by the new one. convertData rewrites table rows in place, while
 * getCloneData and getSelectedCloneData return converted clones. A column counts as money when its
 * "_sub" editor is an FDecimalField. The other helpers give a unit's label and number pattern, or
 * build a BigDecimal.
 */
package com.milatec.budget.util;

import com.milatec.pf.control.FDecimalField;
import com.milatec.pf.control.table.FBaseTableColumn;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.XMLData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class UnitConvert
{

	/**
	 * These are the unit codes. A code outside 0 to 4 leaves the divisor at 1 in both conversion
	 * methods.
	 */
	private static int YUAN = 0;
	private static int SHI = 1;
	private static int BAI = 2;
	private static int QIAN = 3;
	private static int WAN = 4;
	
	  public static void convertData(int oldUintType,int UintType,FListPanel[] table) {
		int unit =1;//除的数据
		int old_unit = 1;
		String unit_name= "（"+getUnitName(UintType)+"）";
		if(oldUintType == UintType){
			return;
		}
		if(UintType==YUAN){
			unit =1;
		}else if(UintType==SHI){
			unit=10;
		}else if(UintType==BAI){
			unit=100;
		}else if(UintType==QIAN){
			unit=1000;
		}else if(UintType==WAN){
			unit=10000;
		}
		if(oldUintType==YUAN){
			old_unit =1;
		}else if(oldUintType==SHI){
			old_unit=10;
		}else if(oldUintType==BAI){
			old_unit=100;
		}else if(oldUintType==QIAN){
			old_unit=1000;
		}else if(oldUintType==WAN){
			old_unit=10000;
		}
		if(table==null)return ;
		for(int i=0;i<table.length;i++){
			//格式化字段
			FBaseTableColumn[] column = table[i].getShowColumns() ;
        	List list = new ArrayList() ;
            for(int j=0;j<column.length;j++){
              Object obj = table[i].getSubControl(column[j].getId()+"_sub") ;
              if(obj != null){ 
	              String str = obj.getClass().toString();
	              // getClass().toString() yields "class " plus the full name, so the text after
	              // the last dot is the simple class name, compared ignoring case.
	              String type = str.substring(str.lastIndexOf(".")+1);
	              if(type.equalsIgnoreCase("FDecimalField")) list.add(obj);
              }
            }
			List list_data = table[i].getData();
			if(list_data==null || list_data.size() ==0)continue;
				for(int j=0;j<list_data.size();j++){
					for(int k=0;k<list.size();k++){
						FDecimalField obj = (FDecimalField)list.get(k);
						XMLData data = (XMLData)list_data.get(j);
						// The row key is the editor id with every "_sub" removed.
						String id = obj.getId().replaceAll("_sub", "");
						// Null or blank cells are skipped. Any other text must parse as a number,
						// or new Double throws and ends the whole conversion.
						if(data.get(id)!=null && !data.get(id).toString().trim().equalsIgnoreCase("")){
						    Double money = new Double(data.get(id).toString())  ;
						    // Converting 12345 from YUAN to WAN gives 12345*1/10000 = 1.2345, and
						    // converting back gives 1.2345*10000/1 = 12345.
						    money = new Double(money.doubleValue()*old_unit/unit) ;
							data.put(id,money)  ;
						}
					}
					
				}
			table[i].repaint();
		}
		
	}
	  
	  /**
	   * Returns converted copies of only the selected rows, or an empty list when nothing is
	   * selected. Each row is cloned, and the converted values go into the clone rather than into
	   * the table's row.
	   */
	  public static List getSelectedCloneData(int oldUintType,int UintType, FListPanel table){
		    List list = new ArrayList();
			List oldList = table.getSelectedData();
			if(oldList==null || oldList.size() ==0)return list;
            FBaseTableColumn[] column = table.getShowColumns() ;
        	List listObject = new ArrayList() ;
            for(int j=0;j<column.length;j++){
              Object obj = table.getSubControl(column[j].getId()+"_sub") ;
              if(obj != null){ 
	              String str = obj.getClass().toString();
	              String type = str.substring(str.lastIndexOf(".")+1);
	              if(type.equalsIgnoreCase("FDecimalField")) listObject.add(obj);
              }
            }
			for(int i=0;i<oldList.size();i++){
				XMLData data = (XMLData)((XMLData)oldList.get(i)).clone();
				for(int k=0;k<listObject.size();k++){
					FDecimalField obj = (FDecimalField)listObject.get(k);
					String id = obj.getId().replaceAll("_sub", "");
					if(data.get(id)!=null && !data.get(id).toString().trim().equalsIgnoreCase("")){
						Double money = new Double(data.get(id).toString())  ;
						money = convertMoney(oldUintType,UintType,money);
						data.put(id,money)  ;
					}
				}
				list.add(data);
			}
			return list;
	  }
	  
	  
	  /**
	   * Works the same as getSelectedCloneData but over every row of the table, with the
	   * arithmetic done by convertMoney.
	   */
	  public static List getCloneData(int oldUintType,int UintType,FListPanel table){
		  List list = new ArrayList();
			List oldList = table.getData();
			if(oldList==null || oldList.size() ==0)return list;
            FBaseTableColumn[] column = table.getShowColumns() ;
        	List listObject = new ArrayList() ;
            for(int j=0;j<column.length;j++){
              Object obj = table.getSubControl(column[j].getId()+"_sub") ;
              if(obj != null){ 
	              String str = obj.getClass().toString();
	              String type = str.substring(str.lastIndexOf(".")+1);
	              if(type.equalsIgnoreCase("FDecimalField")) listObject.add(obj);
              }
            }
			for(int i=0;i<oldList.size();i++){
				XMLData data = (XMLData)((XMLData)oldList.get(i)).clone();
				for(int k=0;k<listObject.size();k++){
					FDecimalField obj = (FDecimalField)listObject.get(k);
					String id = obj.getId().replaceAll("_sub", "");
					if(data.get(id)!=null && !data.get(id).toString().trim().equalsIgnoreCase("")){
						Double money = new Double(data.get(id).toString())  ;
						money = convertMoney(oldUintType,UintType,money);
						data.put(id,money)  ;
					}
				}
				list.add(data);
			}
			return list;

	  }
	  public static void formatTable(FListPanel[] table){
		  for(int i=0;i<table.length;i++){
			  table[i].stopEditing();//停止格式化时的编辑 
				// Each money cell of every table is passed with 2 to NumberUtils.bitToFloat and
				// the result is stored back. The column scan is repeated for each row.
				for(int k=0;k<table[i].getData().size();k++){
					   
					FBaseTableColumn[] column = table[i].getShowColumns() ;
					for(int j=0;j<column.length;j++){
							String id = column[j].getId() ;
							Object obj = table[i].getSubControl(id+"_sub") ;
							if(obj != null){ 
								String str = obj.getClass().toString();
								String type = str.substring(str.lastIndexOf(".")+1);
								if(type.equalsIgnoreCase("FDecimalField")){
									XMLData data = (XMLData)table[i].getDataByIndex(k);
									if(data.get(id)!=null && !data.get(id).toString().trim().equalsIgnoreCase("")){
										Double money = new Double(data.get(id).toString())  ;
										money = new Double(NumberUtils.bitToFloat(money.doubleValue(),2)) ;
										data.put(id,money)  ;
									}
								}
							}
	            }
			}
		}
	  }
	/**
	 * Returns "#,##0.00" for each of the five unit codes and null for any other code.
	 */
	public static String convertUnit(int UintType){
		String format_str = null;
		if(UintType==YUAN){
			format_str ="#,##0.00";
		}else if(UintType==SHI){
			format_str ="#,##0.00";
		}else if(UintType==BAI){
			format_str= "#,##0.00";
		}else if(UintType==QIAN){
			format_str="#,##0.00";
		}else if(UintType==WAN){
			format_str="#,##0.00";
		}
		return format_str;
	}
	/**
	 * Maps a unit code to its Chinese display label, or returns null for a code outside 0 to 4.
	 */
	public static String  getUnitName(int UintType){
		String name =null;
		if(UintType==YUAN){
			name = "元";
		}else if(UintType==SHI){
			name = "拾元";
		}else if(UintType==BAI){
			name = "佰元";
		}else if(UintType==QIAN){
			name="仟元";
		}else if(UintType==WAN){
			name="万元";
		}
		return name;
	}
	/**
	 * This is the single-value form of convertData's rescaling: 500 in BAI converted to QIAN gives
	 * 500*100/1000 = 50. When the units are equal, the same object is returned.
	 */
	public static Double  convertMoney(int oldUintType,int UintType,Double money){
		int unit =1;//除的数据
		int old_unit =1;
		if(oldUintType == UintType){
			return money;
		}
		if(UintType==YUAN){
			unit =1;
		}else if(UintType==SHI){
			unit=10;
		}else if(UintType==BAI){
			unit=100;
		}else if(UintType==QIAN){
			unit=1000;
		}else if(UintType==WAN){
			unit=10000;
		}
		
		if(oldUintType==YUAN){
			old_unit =1;
		}else if(oldUintType==SHI){
			old_unit=10;
		}else if(oldUintType==BAI){
			old_unit=100;
		}else if(oldUintType==QIAN){
			old_unit=1000;
		}else if(oldUintType==WAN){
			old_unit=10000;
		}
	    money = new Double(money.doubleValue()*old_unit/unit) ;
		return money;
	}
	public static BigDecimal format(Double money){
		// The BigDecimal holds the exact binary value of the double, so 0.1 becomes a long
		// expansion rather than 0.1.
		BigDecimal result = new BigDecimal(money.doubleValue());
		return result;
	}
}
