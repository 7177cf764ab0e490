/**
 * Holds one table column: its name, numeric type code, primary-key flag and current value, which
 * prints as an empty string when null.
 */
public class Column{
  public String name;
  public boolean primaryKey=false;
  public int type=0;
  public Object value;
  
  public Column(String columnName, int typeCode){
    name = columnName;
    type = typeCode;
  }
  
  public Column(String columnName, int typeCode, boolean isPrimaryKey){
    name = columnName;
    type=typeCode;
    primaryKey = isPrimaryKey;
  }
  
  public String toString(){
    if (value==null) {
      return "";
    }
    else {
      return value.toString();
    }
  }
}
