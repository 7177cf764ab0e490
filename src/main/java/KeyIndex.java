import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/** Index is used for fast searches in recordStores
 *  Store all the primary keys of its correspondant RecordStore
 */
public class KeyIndex{
 
   /**
    * Opened once per instance by the constructor and reopened by clearStore; if opening fails it
    * stays null and every later store call throws and is only logged.
    */
   private RecordStore store=null;
   private RecordEnumeration enumerator = null;
   private String storeName = null;
   private Vector keyList=new Vector();
   private Object key=null;
   //add PK y los parea con la POS
   public  Hashtable keyMap=new Hashtable();
   //sirve para guardar el array de elementos hasta alcanzar BLOQUE
   private Vector keyCodes=new Vector(200);
   /**
    * Count of slots used in keyCodes; keys and positions are stored in alternating slots, so it
    * advances by two per key.
    */
   private int slotCount=0;
   
   
   public KeyIndex(String TABLE) {
   	 storeName = TABLE;
   	 openStore();
   }
    
    //guarda primary key y pos del registro
    public void addKey(Object key_string, Object pos) {
    	 try {
      		if (key_string != null) {
      				// keyCodes is empty only after a save, so restarting the slot count here keeps
      				// slotCount in step with the vector size.
      				if (keyCodes.size() == 0) slotCount=0; //reset count;
 		       		keyCodes.insertElementAt(key_string,slotCount++);
 		       		keyCodes.insertElementAt(pos,slotCount++);
      				keyMap.put(key_string,pos); 
		       	// Flushes at 200 slots, which is 100 key and position pairs.
		       	if (slotCount>=200) {
		       		saveKeys();  //save index;
		       	}   
	       }
       }
      catch (Exception e) {
       System.out.println("Error AddKey:"+e );
       }
   }
   
   //Guarda los indices desde arraycodigos
   public void saveKeys(){
   try {
   	System.out.println("Grabo las KEYCOD. len "+keyCodes.size()+" posvKEYCOD:"+ slotCount);
   	if (slotCount>0) {
   		 ByteArrayOutputStream baos= new ByteArrayOutputStream();
		 DataOutputStream dos= new DataOutputStream(baos);
		 for (int j=0;j<keyCodes.size();j+=2) {
		    dos.writeUTF((String) keyCodes.elementAt(j));        //write key code
			dos.writeInt(((Integer) keyCodes.elementAt(j+1)).intValue());
		} 
		// The counter and the buffer are reset before addRecord, so if the write fails those pairs
		// are lost from the store and stay only in keyMap.
		slotCount=0;   
   		keyCodes=new Vector(200); //RESET ARRAY
		dos.close(); 
       	byte [] buffer=baos.toByteArray();
       	store.addRecord(buffer, 0 , buffer.length);
    }
   } catch (Exception e) {
    System.out.println("Error Save Primary Key:"+e );
   }
   }

   //Open  recordStore and a recordEnumaration !
   private void openStore(){
     System.out.println("OPEN PK "+storeName);
     try {
        store =  RecordStore.openRecordStore(storeName, true,RecordStore.AUTHMODE_ANY, true);
        enumerator = store.enumerateRecords(null,null,false);
     } 
      catch (Exception error) {
      System.err.println("Erro Open Index ("+storeName+"):"+error.toString());
     }
   }
   
   //closeStore
   private void closeStore(){
     System.out.println("CLOSE: "+storeName);
     try {
        store.closeRecordStore();
     } 
     catch (Exception error) {
     System.err.println(error.toString());
     }
   }
   
   
   //Find key in index , return recordID or  -1 if fail. the item is unique !
    public int findKey(Object key) {
		try {
      Integer recordId=(Integer)keyMap.get(key);
			if (recordId==null) {
				return -1;
			} else {
				return recordId.intValue();
			}
      } catch (Exception e) {        
      	System.out.println("Error FindKEY "+e );
			return -1;      	
		}		
    }
        
    // Reset the indexTABLE
    public void clearStore() {
	  try {
	  	 closeStore();
	  	 RecordStore.deleteRecordStore(storeName);
	  	 keyCodes.removeAllElements();
	  	 keyMap.clear();
	  	 openStore();
	  } catch (Exception ex) {System.out.println("Error Delete "+ex);}
	} 
   
   
   //Preload the array index with the database indexes
   public void loadKeys(){
     String keyCode=null;
     try {
         keyMap.clear();    //borro el indice primario
         byte [] data=null;
         if (enumerator != null) enumerator.destroy();
         enumerator= store.enumerateRecords(null,null,false);
         enumerator.numRecords();
         DataInputStream dis=null;
         while ( enumerator.hasNextElement() ) {
              int recId = enumerator.nextRecordId();
              data=store.getRecord(recId);
              dis = new DataInputStream( new ByteArrayInputStream(data));
              // Each record holds any number of pairs back to back, so reading goes on until the
              // bytes are used up.
              while (dis.available()>0) {
                   keyCode = dis.readUTF();
	               keyMap.put(keyCode,new Integer(dis.readInt()));
              }
              keyCode = null;
              dis=null;data=null;
          }
     } catch (Exception ex) {
       System.out.println("Error LoadKEYCOD. "+ex);
     }
   }
  }
