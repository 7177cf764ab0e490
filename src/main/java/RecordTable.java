/*
 * Stores a table of typed rows in an MIDP record store. Up to fieldsPerRecord rows are packed into
 * each RMS record, each row ended by '|'. A row's values are written in column order by
 * DataOutputStream according to each Column's type code. A row is addressed by its 1-based
 * position, (record id - 1) * fieldsPerRecord + slot; the key index and the field indexes store
 * that number, and readPosition turns it back into a record id and a slot. The cursor fields
 * recordIndex, fieldIndex and position are shared: every read moves them, updateRecord writes
 * where they point, and addRecord leaves them on the row it added. A subclass passes the store
 * name to the constructor and calls setFields before open, so that open can load the key index.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public abstract class RecordTable {
	/**
	 * Null until open succeeds.
	 */
	public RecordStore store = null;
	private RecordEnumeration enumerator = null;
	private String tableName = null;
	/**
	 * RMS record id of the cursor; the read methods address records by id from 1 up to
	 * getNumRecords.
	 */
	private int recordIndex = 0;
	/**
	 * 1-based slot of the cursor's row within record recordIndex, from 1 to fieldsPerRecord;
	 * readNext leaves it one past the row it just read.
	 */
	private int fieldIndex = 0;
	private int lastRecordId = 0;
	private int totalCount = 0; //CANTIDAD DE REGISTROS CARGADOS
	private boolean dirty = false;


	/**
	 * Index in fields of the first primaryKey column, or -1 when there is none; set by setFields
	 * together with primaryKeyIndex.
	 */
	private int keyFieldIndex = -1;
    private int maxIndexes = 5;
	/**
	 * Rows packed into one RMS record. Positions, countRecords and the import chunks all depend on
	 * it, so stores already written only read back correctly with the same value.
	 */
	private int fieldsPerRecord = 20;

	/**
	 * Set by readField when the requested slot lies past the record's last row; only rewind clears
	 * it, and readNext returns false while it is set.
	 */
	public boolean endReached = false;
	public boolean changed = false;
	/**
	 * 1-based row number of the last row readField addressed, computed even when that read fails.
	 */
	public int position;
	/**
	 * Reset at the start of each importFromUrl; set only when a full chunk is stored in replace
	 * mode or a new row is added in merge mode.
	 */
	public boolean imported = false;

	/**
	 * Maps the key column's string form to a row position; null unless setFields found a
	 * primaryKey column.
	 */
	public KeyIndex primaryKeyIndex;

	public Column fields[];

	// ARRAYS para carga
	public String column1Values[];
	/**
	 * Both arrays are filled together by loadColumns and loadByIndex, so index i of each comes
	 * from the same row.
	 */
	public String column2Values[];

	/**
	 * Sized from maxIndexes, which is already 5 here because it is declared above. Slots fill from
	 * 0 upwards through addIndex, and delete and reindex stop at the first null slot.
	 */
	public FieldIndex[]  indexes = new FieldIndex[maxIndexes];
	public int importCount = 0;
	public String importDescription = "";

	/**
	 * Set only when the HTTP read in importFromUrl fails.
	 */
	public String lastError = null;

	public RecordTable(String pTableName) {
		tableName = pTableName;
	}

	public RecordTable() {
	}

	public boolean open() {
		System.out.println("OPEN: " + tableName + "  posPKey: " + keyFieldIndex);
		try {
			if (tableName == null) {
				System.err.println("Nombre no definido.");
				return false;
			}

			// Creates the store when it is absent; AUTHMODE_ANY with writable true lets other
			// MIDlet suites read and write it. Each successful open counts against the store, so
			// each needs its own closeStore.
			store = RecordStore.openRecordStore(tableName, true,
					RecordStore.AUTHMODE_ANY,true);

			enumerator = store.enumerateRecords(null, null, false);

			// primaryKeyIndex exists whenever keyFieldIndex is set, since setFields assigns both
			// together.
			if (keyFieldIndex > -1) {
				primaryKeyIndex.loadKeys();
			}
			this.loadIndexes();

			return true;
		} catch (Exception ex) {
			System.err.println("Error Open Tabla (" + tableName + "):" + ex.toString());
			return false;
		}
	}

	public void closeStore() {
		try {
			// Failures, such as a store that is not open, are printed and ignored.
			store.closeRecordStore();
		} catch (Exception ex) {
			System.err.println(ex.toString());
		}
	}

	public boolean delete() {
		try {
			try {
				this.closeStore();
			} catch (Exception e) {
				System.out.println("Error CLOSE DeleteTabla " + e);
			}

			// Clears the key store along with the field indexes, so no index entries outlive the
			// rows.
			if (keyFieldIndex > -1) {
				primaryKeyIndex.clearStore();
			}

			for (int i = 0; i < maxIndexes; i++) {
				if (indexes[i] == null) {
					break;
				}
				indexes[i].clear();
			}

			// RMS refuses to delete a store that is still open, so each RecordStoreException
			// closes it once more and the delete is retried. After 3000 ms of failed attempts the
			// loop gives up and still returns true.
			Date inicio = new Date(), ahora;
			while (true) {
				try {
					System.out.println("Borrando.");
					RecordStore.deleteRecordStore(tableName);
					return true;
				} catch (RecordStoreException rex) {
					System.out.println("No Borro...");
					this.closeStore();
				} catch (Exception et) {
					System.out.println("OTRO ERROR: " + et);
				}
				ahora = new Date();
				if (ahora.getTime() - inicio.getTime() > 3000) {
					return true;
				}
			}
		} catch (Exception ex) {
			System.out.println("Error DeleteTabla " + ex);
			return false;
		}
	}

	public int countRecords() {
		try {
			int cantTot = store.getNumRecords();
			if (cantTot == 0) {
				totalCount = 0;
			} else {
     		    // If the last record cannot be read, reg keeps this single zero byte and adds no
     		    // rows to the count.
     		    byte[] reg = new byte[1];;
			    try {
			    	reg = store.getRecord(cantTot);
			    } catch (Exception e){}
				int posCSL = 0;
				if (reg != null) {
					for (int i = 0; i < reg.length; i++) {
						if (reg[i] == '|') {
							posCSL++;
						}
					}
				}
				// Only the last record may hold fewer than fieldsPerRecord rows, so the count is
				// full records times fieldsPerRecord plus the '|' count of record id cantTot. For
				// example, 3 records with 7 '|' in the last give 2*20+7 = 47.
				totalCount = (cantTot - 1) * fieldsPerRecord + posCSL;
				reg = store.getRecord(1);
			}
			return totalCount;
		} catch (Exception ex) {
			System.out.println("ERROR EN COUNT " + ex);
			return 0;
		}
	}

	/**
	 * Puts the cursor on slot 1 of record 1, so the next readNext reads position 1. It also clears
	 * endReached, which readNext never resets.
	 */
	public void rewind() {
	  recordIndex=1;
		try {
			enumerator = store.enumerateRecords(null, null, false);

			fieldIndex = 1;
			lastRecordId = 0;
			endReached = false;
		}
		catch (Exception ex) {
		}
	}


	public boolean readNext() {
		try {
		  if (endReached) return false;
		  // Past the last slot of a record, reading moves to slot 1 of the next record. The bound
		  // check uses the id before the increment, so a missing record id is left to readField,
		  // whose exception turns into false.
		  if (fieldIndex>fieldsPerRecord) {
    	      if ( recordIndex>store.getNumRecords() ) {
                return false;
              }
			lastRecordId = recordIndex;
		   	fieldIndex = 1;
		   	recordIndex++;
		  }
		  // readField sets position, so after this call position names the row just read while
		  // fieldIndex already points at the next one.
		  boolean ok = readField(recordIndex, fieldIndex);
		  fieldIndex++;
		  return ok;
	  }
	  catch (Exception ex) {
	      System.out.println("Error Read "+ex.toString());
	      return false;
	  }
	}

	public boolean readPosition(final int pos) {
      position = pos;
      if (pos < 0) return false;
      // This inverts the position formula. Pos 40 gives rid 2 and fid 0, which becomes the last
      // slot, 20, of record 2; pos 41 gives rid 2 and fid 1, which moves to slot 1 of record 3.
      int rid = pos/fieldsPerRecord;
      int fid = pos-rid*fieldsPerRecord;
      if (fid==0) {
          fid=fieldsPerRecord;
      } else {
          rid++;
      }
      return readField(rid,fid);
	}

	public boolean readField(final int fldRecord, final int fldIndex) {

		byte barr[];
		try {
		    // The cursor and position are updated before the arguments are checked, so a failed
		    // read still moves them.
		    recordIndex = fldRecord;
		    fieldIndex = fldIndex;
		    position = (recordIndex - 1) * fieldsPerRecord + fieldIndex;
			  if (fldRecord < 0 || fldIndex < 0){
				return false;
			  }
			  lastRecordId = fldRecord;
			  // Los campos de un registro van separados por '|'
			  barr = store.getRecord(fldRecord);
			  byte arrDatos[] = null;
			  ByteArrayOutputStream baos = new ByteArrayOutputStream();
			  int totalCSL = 0;
			  // Each '|' ends one row. Rows before fldIndex are dropped, and the fldIndex-th '|'
			  // ends the wanted row: in "A|B|C|", slot 2 yields "B".
			  for (int i = 0; i < barr.length; i++) {
			  		if (barr[i] == '|') {
			  			baos.close();
						totalCSL++;
						if (totalCSL <fldIndex){
				  			baos = new ByteArrayOutputStream();
							continue;
						} else {
					 		arrDatos = baos.toByteArray();
							baos = new ByteArrayOutputStream();
							break;
						}
					}
				baos.write(barr[i]);
			  }
			// Here no '|' followed the wanted row. With exactly fldIndex-1 separators, the
			// trailing bytes form the row, so slot 2 of "A|B" is "B"; with fewer, the slot lies
			// past the record's last row and the table end is flagged.
			if ((totalCSL+1)==fldIndex) {
				totalCSL++;
				baos.close();
				arrDatos = baos.toByteArray();
			} else if (totalCSL+1<fldIndex) {
				endReached = true;
				baos = null;
				arrDatos = null;
				barr = null;
				return false;
			}

			decodeFields(arrDatos);
			baos = null;
			arrDatos = null;
			barr = null;
			return true;
		} catch (final Exception ex) {
			System.out.println("Error Read "+ex.toString());
		}
		return false;
	}


	public boolean addRecord() {
		boolean Ok = false;
		try {
			byte[] rowBytes = encodeFields();
			// Hay que hacer el pipe aca. Si el registro agregado llega al maximo hay que crear uno nuevo.
			ByteArrayOutputStream fila = new ByteArrayOutputStream();
			fila.write(rowBytes, 0, rowBytes.length);
			fila.write('|');
			rowBytes = fila.toByteArray();
			int reco;
			// The new row goes after the last row of the table, wherever a read left the cursor.
			recordIndex = store.getNumRecords();
			// countRecords leaves the '|' count of the last record, so fieldIndex becomes the
			// number of rows already in it. On an empty store, recordIndex is 0 and fieldIndex is
			// 0-(0-1)*20 = 20, which the check below turns into a new record 1.
			fieldIndex = countRecords() - (recordIndex - 1) * this.fieldsPerRecord;

			if (fieldIndex == this.fieldsPerRecord) {
				fieldIndex = 0;
				recordIndex++;
			}

			// A new RMS record holds the row with no leading '|'. Later rows are joined to it with
			// the '|' that ends each row, as the import stores them.
			if(recordIndex > store.getNumRecords()) {
				reco = store.addRecord(rowBytes, 0, rowBytes.length);
				fieldIndex++;
				recordIndex = reco;
			} else {
				// With room left in the last record, the row and its '|' are copied onto the
				// record's end. For example, 7 rows in record 2 make this slot 8, at position 28.
				byte[] oldRecord = store.getRecord(recordIndex);
					byte[] newRecord = new byte[oldRecord.length+rowBytes.length];
					
					int i=0; 
					for (; i<oldRecord.length; i++){
						newRecord[i] = oldRecord[i];
					}

					for (i=0; i < rowBytes.length; i++) {
						newRecord[oldRecord.length + i] = rowBytes[i];
					}

					store.setRecord(recordIndex, newRecord, 0, newRecord.length);
					fieldIndex++;
			}
			// The key index takes the row's 1-based position, as reindex gives it.
			reco = (recordIndex - 1) * this.fieldsPerRecord + fieldIndex;

			if (keyFieldIndex > -1) {
				// Only the key index gets an entry for the new row; the field indexes in indexes
				// are not touched.
				primaryKeyIndex.addKey(fields[keyFieldIndex].toString(), new Integer(reco));
			}
			Ok = true;

		} catch (Exception ex) {
			System.out.println("Error ADD " + ex);
		}
		return Ok;
	}

	public boolean addRawRecord(byte[] raw) {
	boolean Ok = false;
		try {
			// Stores raw as one new RMS record exactly as given. No '|' is added, no row count is
			// checked and no index is updated, so raw must already follow the row layout.
			store.addRecord(raw, 0, raw.length);
			Ok = true;
		} catch (Exception ex) {
			System.out.println("Error ADD " + ex);
		}
		return Ok;
	}

	public boolean updateRecord() {
		boolean Ok = false;
		try {
			byte[] rowBytes = encodeFields();

			// Acts on the cursor left by the last readField, findByKey or merge-mode import
			// lookup, replacing the row at slot fieldIndex of record recordIndex.
			byte[] oldRecord = store.getRecord(recordIndex);

			int recLen = oldRecord.length;

			int nroCSL = 0;

			ByteArrayOutputStream[] particiones = new ByteArrayOutputStream[fieldsPerRecord];
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Splits the record into its '|'-ended rows, and bytes after the last '|' are not
			// kept. More than fieldsPerRecord rows overflow particiones, which ends in the catch
			// and returns false.
			for (int i = 0; i < recLen; i++) {
				if (oldRecord[i] == '|') {
					baos.close();
					particiones[nroCSL] = baos;
					baos = new ByteArrayOutputStream();
					nroCSL++;
					continue;
				}
				baos.write(oldRecord[i]);
			}
			baos.close();

			baos = new ByteArrayOutputStream();
			for (int i = 0; i < rowBytes.length; i++) {
				baos.write(rowBytes[i]);
			}
			baos.close();

			particiones[this.fieldIndex-1] = baos;

			baos = new ByteArrayOutputStream();
			// Rejoins the non-null rows, each followed by '|'. Empty slots are skipped, so a
			// fieldIndex past the last row puts the new row directly after it.
			for (int i = 0; i < particiones.length; i++) {
				if (particiones[i] != null) {
					baos.write(particiones[i].toByteArray());
					baos.write('|');
				}
			}
			baos.close();
			byte[] newRecord = baos.toByteArray();

			// The key index and the field indexes are not updated here.
			store.setRecord(recordIndex, newRecord, 0,newRecord.length);

			baos = null;

			rowBytes = null;
			particiones = null;

			Ok = true;
		} catch (Exception ex) {
			System.out.println("Error UPDATE ID:" + lastRecordId + " " + ex);
		}
		return Ok;
	}

	public void loadColumns(int col1, int col2) {
		try {
			int cant = this.countRecords();// cantidad de registros
			System.out.println("CargaArray Cantidad de " + tableName + ":" +
					cant);
			// The arrays are sized from countRecords plus one, and rows are copied in read order
			// starting at index 0.
			column1Values = new String[cant+1] ;
			column2Values = new String[cant+1] ;
			int indice = 0;
			rewind(); // vuelvo al inicio del recorset
			while (readNext()) {
				column1Values[indice] = fields[col1].toString();
				column2Values[indice] = fields[col2].toString();
				indice++;
			}
		} catch (Exception ex) {
			System.out.println("Error Carga Array " + ex);
		}
	}

	public boolean findByKey(Object keyValue) {
		try{
		if (keyFieldIndex <= -1) {
			return false;
		}
		// findKey gives the row's 1-based position, or -1 when the key is absent. keyValue is
		// passed as given, while keys were stored as the key column's string form.
		int pos = primaryKeyIndex.findKey(keyValue);
		System.out.println("FindKEY POS:" + pos);
		if (pos == -1) {
			return false;
		}
		return readPosition(pos);
		}
		catch(Exception e){
			System.out.println("Error FindKEY " + e);
		}
		return false;
	}

	public void setFields(Column[] flds){
		fields = flds;

		//me fijo en que campo hay que generar la key
		for (int i=0; i<fields.length; i++) {
			if (fields[i].primaryKey) {
				keyFieldIndex = i;
				this.primaryKeyIndex = new KeyIndex(tableName + "_PK");
				break;
			}
		}
	}

	public void setValue(int col, Object val) {
		fields[col].value = val;
	}

	public Object getValue(int col) {
		return fields[col].value;
	}

	/**
	 * Transferencia de datos
	 */

	private void decodeFields(byte[] arrBytes){
		ByteArrayInputStream bais = null;
		DataInputStream dataIS = null;
		int posCampo= 0;
		try {
			bais = new ByteArrayInputStream(arrBytes);
			dataIS = new DataInputStream(bais);
			// Values are read back in column order using the type codes encodeFields writes. A
			// failed read, such as running out of bytes, sets that column to null and moves on, so
			// every column after a short row becomes null. A type code outside 1 to 10 leaves the
			// old value.
			for (posCampo = 0; posCampo < fields.length; posCampo++) {
				try {
					switch (fields[posCampo].type) {
						case 1:
							fields[posCampo].value = (new Boolean(dataIS.readBoolean()));
						break ;
						case 2:
							fields[posCampo].value = (new Byte(dataIS.readByte()));
						break ;
						case 3:
							fields[posCampo].value = (new Character(dataIS.readChar()));
						break;
						case 4:
							fields[posCampo].value = (new Integer(dataIS.readInt()));
						break ;
						case 5:
							fields[posCampo].value = (new Long(dataIS.readLong()));
						break;
						case 6:
							fields[posCampo].value = (new Short(dataIS.readShort()));
						break;
						case 7:
							// Types 7 and 8 come back as Integer, the same class encodeFields
							// casts them from.
							fields[posCampo].value = (new Integer(dataIS.readUnsignedByte()));
						break;
						case 8:
							fields[posCampo].value = (new Integer(dataIS.readUnsignedShort()));
						break;
						case 9:
							fields[posCampo].value = (new String(dataIS.readUTF()));
						break;
						case 10:
							final Date dateTemp=new Date();
							dateTemp.setTime(dataIS.readLong());
							fields[posCampo].value = (dateTemp);
						break;
					} //fin switch
				} //fin try
				catch (final Exception e1) {
					fields[posCampo].value =null;
				} //fin catch
			} //fin for
			dataIS.close();
			dataIS = null;
			posCampo = 0;
		}// Cierro catch principal
		catch (final Exception ex) {
			System.out.println("Error aByte2Fields Campo:"+fields[posCampo].name+
			                   "  Valor:"+fields[posCampo].value+" - "+ex);

		}
		bais = null;

	}

	/**
	 * Writes values in column order by type code. A null value writes no bytes, so decodeFields
	 * will read the next column's bytes in its place. Type 10 holds a Date here, just as
	 * decodeFields gives back a Date.
	 */
	private byte[] encodeFields(){
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dataOS = new DataOutputStream(baos);
			for (int posCampo = 0; posCampo < fields.length; posCampo++) {
			   // A value of the wrong class for its type code throws ClassCastException here; that
			   // column writes nothing, and the columns after it are still written.
			   try{
                 if (fields[posCampo].value!=null) {
		  		  switch (fields[posCampo].type) {
		  				case 1:
		  						dataOS.writeBoolean(((Boolean)fields[posCampo].value).booleanValue());
		  						break; //fin case 'boolean'
					case 2:
		  						dataOS.writeByte(((Byte)fields[posCampo].value).byteValue());
		  						break; //fin case 'byte'
					case 3:
		  						dataOS.writeChar(((Character)fields[posCampo].value).charValue());
						  		break;
		  					//fin case 'char'
					case 4:
		  						dataOS.writeInt(((Integer)fields[posCampo].value).intValue());
		  						break;
		  					//fin case 'int'
					case 5:
		  						dataOS.writeLong(((Long)fields[posCampo].value).longValue());
		  						break; //fin case 'long'
					case 6:
		  						dataOS.writeShort(((Short)fields[posCampo].value).shortValue());
		  						break;
		  					//fin case 'short'
					case 7:
		  						// writeByte and writeShort keep only the low 8 and 16 bits of the
		  						// Integer, so values above 255 or 65535 do not survive the round
		  						// trip.
		  						dataOS.writeByte(((Integer)fields[posCampo].value).intValue());
		  						break;
		  					//fin case 'byte'
					case 8:
		  						dataOS.writeShort(((Integer)fields[posCampo].value).intValue());
		  						break;
		  					//fin case 'short'
					case 9:
		  						dataOS.writeUTF((String)fields[posCampo].value);
		  						break;
		  					//fin case 'string'
					case 10:
		  						dataOS.writeLong(((Date)fields[posCampo].value).getTime());
		  						break;
		  						//fin case 'date'
					default:
		  						break;
		  				}//fin switch
			} // if (dato.name != null)

		} catch (Exception e) {System.out.println("Error de Tipo: "+e); }
		}
		dataOS.close();
		dataOS = null;
		return baos.toByteArray();
		} catch (Exception ex) { System.out.println("Error Fields2aByte "+ex);}
		return null;
	  }


	/*
	* metodo para importar registros de ws
	*/
	public void importFromUrl(final String WSLink,final boolean append) throws IOException {

		System.err.println("LeeWS URL: " + WSLink );
		String header = new String();
		HttpConnection conn = null;
		InputStream istrm = null;
		byte[] arr = null;
		imported = false;
		
		try {
			String sURL = DataUtil.encodeBlanks(WSLink);
	
			// Leo de un Web Service y grabo en DB
			conn = (HttpConnection) Connector.open(sURL);
			conn.setRequestMethod(HttpConnection.GET);
			
			istrm = conn.openInputStream();
			int ch;
          	
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The whole response body is buffered before any parsing starts.
			while ((ch = istrm.read()) != -1) {
				baos.write(ch);
			}
			baos.close();
			arr = baos.toByteArray();
 		} 
 		catch (Exception ex) {
			// A failed request leaves arr null, so the parsing below does nothing.
			this.lastError = ex.toString();
			System.out.println("Error ImportWSNew 1 " + ex.toString());
    	} 
  		finally {
			// Close failures are not caught here and leave through the IOException in the
			// signature.
			if (istrm!=null) istrm.close();
			if (conn!=null) conn.close(); 
		}

		try {
			
			// The body must start with '#'. A header of count, TAB and description ends at the
			// next '#', which is searched for no further than index 200: "#12\tAB#" gives
			// importCount 12 and importDescription "AB".
			if ( arr != null && arr[0]==(byte)'#') {
				int pos = 1;
				if (!append) {
					// In replace mode the store and every index are cleared and reopened before
					// the header is parsed, so a header that fails to parse still leaves an empty
					// table.
					delete();
					open();
					while (pos <200 && (arr[pos]!=(byte)'#')) {
						header += (char)arr[pos++];
					}
					pos++;
					int posTabsWS = header.indexOf('\t');
					String cntRecsWS = header.substring(0,posTabsWS);
					this.importCount = Integer.parseInt(cntRecsWS);
					this.importDescription = header.substring(posTabsWS+1);
					int lastIndex=arr.length-1;
					int posIni=0,posCSL=0;
        			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
					// Copies the rows into chunks of fieldsPerRecord '|'-ended rows, one RMS
					// record each: 45 rows give records of 20, 20 and 5. The loop stops before
					// lastIndex, so the response's last byte is never stored.
					for(posIni=pos;posIni<lastIndex;posIni++) {
						if (arr[posIni]==(byte)'|'){
							posCSL++;
						}
						buffer.write(arr[posIni]);
						if (posCSL==this.fieldsPerRecord){
							buffer.close();
							// addRawRecord adds no key entries, so findByKey finds none of these
							// rows until reindex runs.
							this.addRawRecord(buffer.toByteArray());
							imported=true;
							buffer = new ByteArrayOutputStream();
							posCSL=0;
						} 
					}
					buffer.close();
					// The remainder after the last full chunk is stored as its own record, even
					// when it is empty.
					this.addRawRecord(buffer.toByteArray());
					
				} else {
					// Merge mode needs a key column. Each row is decoded into fields and looked up
					// by its key; a new key is added with addRecord, and a known key has its
					// stored row overwritten with updateRecord.
					open();
					while (pos <200 && (arr[pos]!=(byte)'#')) {
						header += (char)arr[pos++];
					}
					pos++;
					int posTabsWS = header.indexOf('\t');
					String cntRecsWS = header.substring(0,posTabsWS);
					this.importCount = Integer.parseInt(cntRecsWS);
					this.importDescription = header.substring(posTabsWS+1);
					int lastIndex=arr.length-1;
					int posIni=0;
					ByteArrayOutputStream buffer = new ByteArrayOutputStream();
					// A last row with no '|' after it ends where the copied bytes end.
					for(posIni=pos;posIni<=lastIndex;posIni++){
						if (posIni==lastIndex ? buffer.size()>0 : arr[posIni]==(byte)'|'){
							buffer.close();
							this.decodeFields(buffer.toByteArray());
                            // This local position shadows the field of the same name.
                            int position = this.primaryKeyIndex.findKey(this.fields[this.keyFieldIndex].toString());
                            if (position==-1) {
    							this.addRecord();
                            	imported=true;
	    						buffer = new ByteArrayOutputStream();
                            } else {
                            	// Same position-to-cursor arithmetic as readPosition, so
                            	// updateRecord replaces the row the key points at.
                            	this.recordIndex = position / this.fieldsPerRecord;
                                this.fieldIndex = position-	(this.recordIndex*this.fieldsPerRecord);
                            	if ( this.fieldIndex == 0)  {
                                	this.fieldIndex = this.fieldsPerRecord;
                                } else {
                                	this.recordIndex++;
                                }
                            	this.updateRecord();
    							buffer = new ByteArrayOutputStream();
                            }
						} else if (posIni<lastIndex) {
							buffer.write(arr[posIni]);
						}
					}
					buffer.close();
				} 				
			}
			
 		} catch (Exception ex) {
			System.out.println("Error ImportWSNew Procesa Datos: " + ex.toString());
 		} 


	}

	public void addIndex(FieldIndex idx) {
		// Takes the first free slot; once all maxIndexes slots are used, idx is dropped without
		// notice.
		for (int i = 0; i < maxIndexes; i++) {
			if (indexes[i] == null) {
				indexes[i] = idx;
				break;
			}
		}
	}

	public void loadIndexes() {
		for (int i = 0; i < maxIndexes; i++) {
			if (indexes[i] == null) {
				continue;
			}
			indexes[i].load();
		}

	}




	/**
	 * Rebuilds the key index and every field index from a full scan, storing each row's 1-based
	 * position. Progress is shown on cMAIN.progressScreen every 10 rows.
	 */
	public void reindex() {

		System.out.println("REINDEX...");

		cMAIN.progressScreen.setStatus("Reindex "+tableName+" ");
		int posi = 0;
        try {
		  for ( ; posi < maxIndexes; posi++) {
			if (indexes[posi] == null) {
				break;
			}
			indexes[posi].clear();
		  }
		} catch (Exception e) {
			System.out.println("Error Borrado REINDEX...");
		}
	    cMAIN.progressScreen.appendStatus(".");
		if (keyFieldIndex > -1) {
			primaryKeyIndex.clearStore();
		}
	    cMAIN.progressScreen.appendStatus(".");
		int cantidad = countRecords();
		cMAIN.progressScreen.setStatus("Procesando 0/"+cantidad);
		rewind();
		while (readNext()) {
			// readField set position for the row just read, giving the same 1-based numbers that
			// addRecord stores.
			Integer Irecnum = new Integer(position);
		    if (keyFieldIndex > -1) {
				primaryKeyIndex.addKey(fields[keyFieldIndex].toString(), Irecnum);
		    }
			for (int i = 0; i < maxIndexes; i++) {
				if (indexes[i] == null) {
					break;
				}
				indexes[i].add(fields[indexes[i].getColumnIndex()].toString(), Irecnum);
			}
			// The progress line is redrawn only on positions divisible by 10.
			if (position % 10 == 0) cMAIN.progressScreen.replaceLastLine("Procesando "+position+"/"+cantidad);
		}
		cMAIN.progressScreen.replaceLastLine("Ok "+cantidad+"/"+cantidad+" Grabando");
		if (keyFieldIndex > -1) {
			primaryKeyIndex.saveKeys();
		}
		for (int i = 0; i < maxIndexes; i++) {
			if (indexes[i] == null) {
				break;
			}
			indexes[i].save();
		}
		cMAIN.progressScreen.replaceLastLine("Proceso Terminado");
	}


	public void loadByIndex(int posindice, Object keyvalue, int col1, int col2) {
		System.out.println("CargaArrayInx " + keyvalue);
		try {
			// getValues gives the positions stored under keyvalue as Integers. The arrays are
			// sized to match, and a position that cannot be read leaves null at its index.
			Vector v = indexes[posindice].getValues(keyvalue);
 			column1Values = new String[v.size()] ;
			column2Values = new String[v.size()] ;
			System.out.println("VECTOR largo " + v.size());
			for (int i = 0; i < v.size(); i++) {
				System.out.println("VALOR: " + ((Integer)v.elementAt(i)).intValue());
				if (readPosition(((Integer)v.elementAt(i)).intValue())) {
					System.out.println("Encontro: " + fields[col2].toString() +" "+fields[col1].toString());
					column2Values[i] = fields[col2].toString();
					column1Values[i] = fields[col1].toString();
				}
			}
		} catch (Exception e) {
			System.out.println("Error CargaArrayInx: " + e);
		}
	}

    public String toString() {
        // Each value is followed by the delimiter, the last one included: columns whose string
        // forms are 5 and X give "5;X;".
        return joinFields(";");
    }

    public String joinFields(String delim) {
        return joinFieldsOptionalNames(delim,false);
    }

    public String joinFieldsOptionalNames(String delim, boolean withNames) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < fields.length; i++) {
        	// With names, each value is preceded by its column name and the delimiter, as in
        	// "Codigo;5;Localidad;X;".
        	if (withNames) sb.append(fields[i].name + delim);
            sb.append(fields[i].toString()+delim);
        }
        return sb.toString();
    }

	public String getTableName() {
		return this.tableName;
	}
}
