/*
 * Keeps sales orders in a MIDP record store, one record per order, and holds the order being
 * edited or last read in its public fields. Each record is a single writeUTF string: a
 * ';'-separated header ended by '|', then one ';'-separated entry per line, each also ended by
 * '|'. openStore must run before reads, writes or deletes. readNext walks the enumeration and
 * fills the fields through loadOrder. saveOrder appends a new record, while updateOrder rewrites
 * the record at currentId. findOrder, sumDiscount and buildWsTable reopen the store and scan its
 * records.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class PedidoStore {

	private RecordStore store=null;
	private RecordEnumeration enumerator=null;
	private String storeName="DTT_PEDIDOS";
	/**
	 * Count of records read or added since the cursor was last set; findOrder and sumDiscount put
	 * it back after scanning.
	 */
	private int recordCount=0;
	/**
	 * Record total as last counted by openStore or getNumRecords, raised by one on each add.
	 */
	public int  numRecords=0;
	/**
	 * Record id used by updateRecord and deleteCurrent, set by openStore, readNext and
	 * buildWsTable.
	 */
	private int currentId;
	private Hashtable cache=new Hashtable();
	
	
    public long orderNumber;
    /**
     * Line count read back from the header. buildHeader writes lines.size() instead, so this value
     * is not kept in step with lines between loads.
     */
    public int lineCount;
    public String customerCode;
    public String customerName;
    public String paymentCode;                

    public float discount=0;
    public float exchangeRate=1;
        
    public Date orderDate=new Date();
    public Date deliveryDate=new Date();
    public String observation="";
    public String extra1="";
    public String extra2="";
    public String extra3="";
    public String extra4="";
    
    public Vector lines=new Vector();
    
	public PedidoStore() {
		super();
	}
	
	
	public PedidoStore( String tableName) {
		super();
		storeName=tableName;
	}
	
	public boolean readRecord(int id)
	{
		boolean r=false;
		try
		{
			// This throws for an unknown id or an unopened store. The error is printed and false
			// is returned, with the fields unchanged or partly loaded.
			byte[] data=store.getRecord(id);
			DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
			String cade=input.readUTF();
			
			loadOrder(cade);
						
            input.close();
			r=true;
		}
		catch(Exception e)
		{
			System. out.println("Error Read(int) "+e.toString());
		}
		return r;
	}

	public boolean readNext()
	{
		boolean ok=false;
		try {
            // Needs an enumerator from openStore or resetCursor. At the end of the enumeration it
            // returns false without reading.
            if (enumerator.hasNextElement()) {
                currentId = enumerator.nextRecordId();
				ok=readRecord(currentId);
			    recordCount++;
			} 
		}
		catch (Exception e)
		{
		    System. out.println("Error Read: "+e.toString());
		}
		return ok;
	}
	
	
	
	public boolean saveOrder()
	{
		// Appends the current fields as a new record; unlike updateOrder it never overwrites one.
		return addRecord(this.toString());
	}

	public boolean addRecord(String cade)
	{
		boolean r=false;
		ByteArrayOutputStream bstream = new ByteArrayOutputStream();
	    DataOutputStream ds = new DataOutputStream(bstream);
	    
		try
		{
			// writeUTF throws when the encoded text exceeds 65535 bytes; the catch then handles it
			// and the method returns false.
			ds.writeUTF(cade);
			ds.close();
	        byte[] b = bstream.toByteArray();		
			store.addRecord(b,0,b.length);
			recordCount++;
			numRecords++;
			r=true;
		}
		catch(Exception e)
		{
			System. out.println("Error ADD:"+e);
		}
		
		return r;
	}
	
	public void addLine(OrderLine line)
	{
		try
		{
			lines.addElement(line);
			// Each added line at once rewrites the record at currentId with the whole order.
			updateOrder();
		}
		catch(Exception e)
		{
			System. out.println("Error AddItem:"+e);
		}
	}

	public boolean updateRecord(String cade)
	{
		boolean r=false;
		ByteArrayOutputStream bstream = new ByteArrayOutputStream();
	    DataOutputStream ds = new DataOutputStream(bstream);
		try
		{
			ds.writeUTF(cade);
			ds.close();
			System.out.println("cade:"+cade);
	        byte[] b = bstream.toByteArray();		
			System.out.println("_POS:"+recordCount+" ID:"+currentId+" datos:"+new String(b));
			// openStore sets currentId to the record count, so with three records an update
			// rewrites id 3. When the store is empty, id 0 is replaced by 1, the first id a record
			// store gives out.
			if (currentId==0) currentId=1;
			store.setRecord(currentId,b,0,b.length);
			r=true;
		}
		catch(Exception e)
		{
			System. out.println("Error UPDATE:"+e);
		}
		
		return r;
	}	

	public boolean updateOrder()
	{
		return updateRecord(buildHeader()+buildLines());
	}	

	public void loadOrder(String data){
		int i;
		String[] values=StringUtil.split(data, '|');
		parseHeader(values[0]);
		lines.removeAllElements();
		
		// values[0] is the header. The loop stops before the last element, as the saved text ends
		// with a '|' after the final line.
		for (i=1;i<values.length-1;i++)
			parseLine(values[i]);
	}
	
	private String buildHeader()
	{
		// Text fields are written as they are, so reading them back relies on them holding no ';'
		// or '|'.
		String data="";
		
		data=data+Long.toString(orderNumber)+";";
		data=data+lines.size()+";";
		
		data=data+customerCode+";";
		data=data+customerName+";";
		data=data+paymentCode+";";
		data=data+discount+";";
		data=data+exchangeRate+";";
		
		data=data+DataUtil.formatDateTime(orderDate)+";";
		data=data+DataUtil.formatDateTime(deliveryDate)+";";
		data=data+observation+";";
		data=data+extra1+";";
		data=data+extra2+";";
		data=data+extra3+";";
		data=data+extra4+"|";
		
		return data;
	}
	
	private void parseHeader(String data)
	{
		// The added ';' gives the last field a closing separator like the others.
		String[] values=StringUtil.split(data+";", ';');

		orderNumber=Long.parseLong(values[0]); 
		lineCount=Integer.parseInt(values[1]); 
		customerCode=values[2]; 
		customerName=values[3]; 
		paymentCode=values[4]; 
		discount=Float.parseFloat(values[5]);
		exchangeRate=Float.parseFloat(values[6]);
		orderDate=new Date(DataUtil.parseDateTime(values[7]));
		deliveryDate=new Date(DataUtil.parseDateTime(values[8]));
		
		//Extensiones para campos nuevos
		observation="";
		extra1="";
		extra2="";
		extra3="";
		extra4="";
		
		// Headers with only nine fields load with observation and the four extras left empty.
		if (values.length>9) observation=values[9];
		if (values.length>10) extra1=values[10];
		if (values.length>11) extra2=values[11];
		if (values.length>12) extra3=values[12];
		if (values.length>13) extra4=values[13];
	}
	
	private String buildLines()
	{
		StringBuffer sb=new StringBuffer(lines.size()*40);
		String SEP=";";
		OrderLine line;
		for (int i=0;i<lines.size();i++)
		{
			line=(OrderLine) lines.elementAt(i);
			// Each line starts with its 1-based position; parseLine skips that field when reading.
			sb.append((i+1)+SEP);
			sb.append(line.code+SEP);			
			sb.append(line.quantity+SEP);
			sb.append(line.unitCode+SEP);
			sb.append(line.name+SEP);
			sb.append(line.price+SEP);
			sb.append(line.netTotal+"|");
		}		
		return sb.toString();
	}
	
	private void parseLine(String data)
	{
		String[] values=StringUtil.split(data+";", ';');
		OrderLine line=new OrderLine();
		line.code=values[1];
		line.quantity=Float.parseFloat(values[2]); 
		line.unitCode=values[3];
		line.name=values[4];
		line.price=Float.parseFloat(values[5]);
		line.netTotal=Float.parseFloat(values[6]);
		lines.addElement(line);
	}
	
	public void resetCursor()
	{		
		// Sets the position to 1 and builds a new enumeration that is not kept updated; errors are
		// ignored.
		recordCount=1;
		try
		{
			enumerator=store.enumerateRecords(null,null,false);
		}
		catch(Exception e)
		{;}
	}
	
	public void openStore()
	{		
		System. out.println("OPEN: "+storeName);		
		try
		{
			store=RecordStore.openRecordStore(storeName, true);
			System. out.println("OPEN 1");

			// Opening creates the store when it is missing. currentId becomes the record count,
			// for example 4 with four records.
			enumerator=store.enumerateRecords(null,null,true);
			System. out.println("OPEN 2");
			numRecords=enumerator.numRecords();
			currentId=numRecords;
			System. out.println("OPEN 3");
		}
		catch (RecordStoreException rse)
		{			
			System. out.println("Error OPEN:"+rse.toString());
		}
		catch(Exception ee)
		{			
			System. out.println("Error OPEN ee:"+ee.toString());
		}
	}
	
	public void closeStore()
	{		
		System. out.println("CLOSE: "+storeName);
		try
		{
			store.closeRecordStore();
		}
		catch(Exception e)
		{
			System. err.println(e.toString());
		}
	}		

	public void clearRecords()
	{    
		
		try
		{
			lines.removeAllElements();
			// Clears the lines and deletes every record one by one, while the store itself stays.
			// Any failure ends the loop without a message and leaves the counters as they were.
			enumerator=store.enumerateRecords( null,null,false);
			while(enumerator.hasNextElement())
			{
				store.deleteRecord(enumerator.nextRecordId());
			}
			recordCount=0;
			numRecords=0;
			currentId=0;
		}
		catch (Exception e)
		{		
		}
	}	
	
	public int getNumRecords()
	{
		try
		{
			numRecords=store.getNumRecords();
			return numRecords;
		}
		catch (Exception e)
		{
			return 0;
		}
	}
	
	public void deleteStore()
	{	
		int i=0;
	
		try {
		    lines=new Vector();    
			// up to 20 attempts, closing the store after each failure
			do
			{
				try
				{
					System. out.println("Borrando.");
					// Deletion fails while the store is open, so each RecordStoreException closes
					// it once more before the next try. Other errors just use up one of the 20
					// tries.
					RecordStore.deleteRecordStore(storeName);
					break;
				}
				catch (RecordStoreException rse)
				{
					System. out.println("No Borro...");
					closeStore();
				}
				catch (Exception e)
				{		
					System. out.println("OTRO ERROR: "+e);
				}
				i++;
			}while(i!=20);
		    
		} catch (Exception e) {
			System. out.println("Error Delete "+e);
		}

	}
	

	
	public void deleteCurrent(){
		// Deletes the record last read by readNext or findOrder, or the one openStore pointed
		// currentId at.
		deleteRecord(currentId);
	}
	
	public void deleteRecord(int id)
	{
		try {
			store.deleteRecord(id);
		} catch (Exception e)
		{
			System. err.println(e.toString());
		}
	}	

	public String toString(){
		
		String data=buildHeader();
		data=data+buildLines();
		
		return data;
	}
	
	public String buildWsTable()
	{
		StringBuffer sb=new StringBuffer();
		String cade="";
		openStore();
		try
		{			
			enumerator=store.enumerateRecords( null,null,false);
		
			int rows=enumerator.numRecords();
			// The row count is taken before the loop, and each stored string follows, closed by
			// '#'. Any error text is written inside the table before the table is closed.
			sb.append("<TBL NAME='PEDIDO' ROWS='"+rows+"' ACCION='SYN'>");
			
			while(enumerator.hasNextElement())
			{
				currentId=enumerator.nextRecordId();
				byte[] data=store.getRecord(currentId);
	            DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
	            cade=input.readUTF();
	            
	            sb.append(cade+"#");
			}
		}
		catch(Exception e)
		{
			System. err.println("Error TablaEnvioWS: "+e);
			sb.append("Error TablaEnvioWS: "+e);
		}
			sb.append("</TBL>");
		return sb.toString();
	}
	
	public boolean findOrder(long orderNo){
		boolean find=false;
		
		// On a match the fields hold that order and currentId holds its record id, which
		// removeOrder relies on. Without a match recordCount is put back, but the fields keep the
		// last record read.
		int posActual=recordCount;
		openStore();
		while (readNext()){
			if (orderNumber==orderNo)
			{
				find=true;
				break;
			}
		}
		if (!find) recordCount=posActual;
		return find;
	}
	
	/**
	 * Deletes the stored order with this order number, if there is one.
	 */
	public void removeOrder(long orderNo){
		if (findOrder(orderNo)) deleteCurrent();
	}
	
	public float sumDiscount(){
		float total=0;
		try
		{
			// Adds the header discount of each stored order; afterwards the fields hold the last
			// order read.
			int posActual=recordCount;			
			openStore();
			while (readNext())
				total=total+discount;
			
			recordCount=posActual;		
		}
		catch (Exception e){
			
		}		
		return total;
	}
}
