/*
 * Encodes a device-information document tree as WBXML. The constructor chooses a public identifier
 * from the document's version text, builds the string table from the whole tree, and then encodes
 * the body tokens into an in-memory buffer. finish then puts the header, public identifier,
 * charset, string table and body together and hands the result to the output stream. All element
 * writing goes through writeToken, so bodyCodePage tracks the active code page across every nested
 * encode method.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

// 将文档对象编码为 WBXML
public final class WbxmlEncoder
{
	/**
	 * Holds only the body tokens; the header and string table are prepended in finish.
	 */
	private ByteArrayOutputStream buffer         = null;
	private String                encoding       = "UTF-8";
	/**
	 * Tracks the current code page so a switch is written only when a tag's page differs from it;
	 * it starts at 0, the page a decoder starts on, so the first tag on page 0 needs no switch.
	 */
	private int                   bodyCodePage   = 0;
	/**
	 * Nothing is written here until finish runs.
	 */
	private OutputStream          output         = null;
	private DevInfNode           document       = null;
	/**
	 * Built in the constructor before the body is encoded, because writeString looks every value
	 * up in it.
	 */
	private StringTable           stringTable    = null;
	/**
	 * This default is kept when the version text is non-null but matches none of the three
	 * compared strings.
	 */
	private int                   publicId       = 4611;
	
	/**
	 * Encodes the whole body at once. Any exception is thrown on, so no partial body is left for
	 * finish(). document must be non-null.
	 */
	public WbxmlEncoder(OutputStream output, DevInfNode document, String encoding) throws Exception {
		super();
		this.output   = output;
		this.buffer   = new ByteArrayOutputStream();  
		// A null encoding keeps UTF-8 for the string table, the charset code and inline strings
		// alike.
		if (encoding != null)
		    this.encoding = encoding;
		String version;
		this.document = document;
		
		// 按 VerDTD 版本选择公共标识符
		if ((version = this.document.text) != null)
		{
			// A null version selects 4050. A version such as "2.0" matches no branch and keeps the
			// field default of 4611.
			if (version.equals("1.0"))
				this.publicId = 4050;
			else if (version.equals("1.1"))
				this.publicId = 4052;
			else if (version.equals("1.2"))
				this.publicId = 4611;
		}
		else
			this.publicId = 4050;
		
		// The table has to exist before encodeDocument runs. Values the builder puts in it are
		// written as references; all other values are written inline.
		StringTableBuilder stringTableBuilder = new StringTableBuilder(this.document);
		this.stringTable = stringTableBuilder.build(this.encoding);
		
		try
		{
			encodeDocument();
		}
		catch (Exception error)
		{
			throw error;
		}
	} // end constructor
	

	private void encodeDocument()throws Exception
	{
		// Opens the root element and writes the scalar fields in a fixed order. Null or empty
		// strings and false flags are left out entirely, not written as empty elements.
		writeAttribute(DevInfoFields.devInf);
	    writeStringValue(DevInfoFields.verDtd, this.document.text);
	    writeStringValue(DevInfoFields.man, this.document.address);
	    writeStringValue(DevInfoFields.mod, this.document.subject);
	    writeStringValue(DevInfoFields.oem, this.document.date);
	    writeStringValue(DevInfoFields.fwV, this.document.type);
	    writeStringValue(DevInfoFields.swV, this.document.status);
	    writeStringValue(DevInfoFields.devId, this.document.title);
	    writeStringValue(DevInfoFields.devTyp, this.document.phone);
	    writeFlag(DevInfoFields.utc, this.document.read);
	    writeFlag(DevInfoFields.supportLargeObjs, this.document.flagged);
	    writeFlag(DevInfoFields.supportNumberOfChanges, this.document.deleted);
		// Data stores come before the CTCap blocks from links and the Ext blocks from parts. This
		// emission order is fixed by the call order here.
		encodeDataStores(this.document.attachments);
		
		Vector parts;
		if ((parts = this.document.links) != null)
		{
	        DevInfCtCap part  = null;
			for (int i = 0; i < parts.size(); i++)
			{
				// Each link entry must be a DevInfCtCap, or the cast throws ClassCastException.
				// Null entries are skipped by encodeCtCaps.
				part = (DevInfCtCap)parts.elementAt(i);
			    encodeCtCaps(part); 
			}
		}
		
		if ((parts = this.document.parts) != null)
		{
		    ListNode part = null;
			for (int i = 0; i < parts.size(); i++)
			{
				part = (ListNode)parts.elementAt(i); 
				encodeExt(part); 
			}
		}
        // Closes the root element opened at the start of this method.
        writeEnd();
	} // end encodeDocument
    
    private void encodeCtCaps(DevInfCtCap root)throws Exception
    {
        if ( root==null ) 
            return;
        Vector items = root.items;
        // A null or empty item list writes nothing, not even an empty CTCap element.
        if ( items==null || items.size()<=0 ) return;
        CtCapType type=null;
        CtCapProperty property=null;
        // One CTCap element wraps every type. Each CTType is followed directly by its properties,
        // with no element per type, so type and property order is the only grouping.
        writeAttribute(DevInfoFields.ctCap);
        for ( int i=0; i<items.size(); i++ ) {
            type = (CtCapType)items.elementAt(i);
            writeStringValue(DevInfoFields.ctType,type.ctType);
            Vector properties = type.properties;
            if ( properties != null ) {
                for ( int j=0; j<properties.size(); j++ ) {
                    property = (CtCapProperty)properties.elementAt(j);
                    encodeCtCapProperty(property);
                } // end for j
            } // end if
        } // end for i
        writeEnd();
    } // end encodeCtCaps
    
    private void encodeCtCapProperty(CtCapProperty property) throws Exception
    {
        if ( property==null ) return;
        // A property has no element of its own. Its PropName, ValEnums, DataType, Size and
        // DisplayName are written flat into the enclosing CTCap, followed by its params.
        writeStringValue(DevInfoFields.propName, property.propName);
        Vector valueEnums =property.valEnums;
        if ( valueEnums!=null ) {
            String valueEnum = null;
            for ( int i=0; i<valueEnums.size(); i++ ) {
                valueEnum = (String)valueEnums.elementAt(i);
                writeStringValue(DevInfoFields.valEnum, valueEnum);
            } // end for i 
        } // end if		
        writeStringValue(DevInfoFields.dataType, property.dataType);
        // A size of 0 or less is left out; see writeIntValue.
        writeIntValue(DevInfoFields.size, property.size);
        writeStringValue(DevInfoFields.displayName, property.displayName);
        
        Vector params = property.params;
        if ( params != null ) {
            CtCapParam param = null;
            for ( int i=0; i<params.size(); i++ ) {
                param = (CtCapParam)params.elementAt(i);
                encodeCtCapParam(param);
            } // end for i
        } // end if params
    } // end encodeCtCapProperty 

    private void encodeCtCapParam(CtCapParam param) throws Exception
    {
        // A param is also written flat, with no wrapping element, in the same field order a
        // property uses.
        writeStringValue(DevInfoFields.paramName, param.paramName);
        Vector valueEnums = param.valEnums;
        if ( valueEnums != null ) {
            String valueEnum = null;
            for ( int i=0; i<valueEnums.size(); i++ ) {
                valueEnum = (String)valueEnums.elementAt(i);
                writeStringValue(DevInfoFields.valEnum, valueEnum);
            } // end for i
        } // end if
        writeStringValue(DevInfoFields.dataType, param.dataType);
        writeIntValue(DevInfoFields.size, param.size);
        writeStringValue(DevInfoFields.displayName, param.displayName);
    } // end encodeCtCapParam
    
    //**********************<EXT> TAG *****************************************************
    private void encodeExt(ListNode part) throws Exception {
        if (part==null ) 
            return;
        // An Ext element holds its XNam and then one XVal for each item. A null item list leaves
        // only XNam.
        writeAttribute(DevInfoFields.ext);
	    writeStringValue(DevInfoFields.xNam, part.name);
	    Vector values = part.items;
	    if ( values != null ) {
	        String value = null;
	        for ( int i=0; i<values.size(); i++ ) {
	            value = (String)values.elementAt(i);
	            writeStringValue(DevInfoFields.xVal, value);
	        } // end for i
	    } // end if
	    writeEnd();      
	} // end encodeExt
	
//********************* TAG <DataStore> ***********************************************	
	private void encodeDataStores(Vector component)throws Exception
	{
		// A null vector writes nothing. Null entries are skipped by encodeDataStore.
		if (component == null)
			return;
		
		DataStoreNode element = null;
		for (int i = 0; i <component.size() ; i++)
		{
			element = (DataStoreNode)component.elementAt(i);
		    encodeDataStore(element);
		}
	} // end encodeDataStores
	
    private void encodeDataStore(DataStoreNode element) throws Exception {
        if ( element ==null ) return;
        // A DataStore writes its children in this fixed order: SourceRef, DisplayName,
        // MaxGUIDSize, RxPref, Rx list, TxPref, Tx list, CTCaps, DSMem, SupportHierarchicalSync,
        // SyncCap, FilterRx list, FilterCap list. The field names of the source node do not match
        // the tags, for example code feeds SourceRef.
        writeAttribute(DevInfoFields.dataStore);
        writeStringValue(DevInfoFields.sourceRef, element.code);
        writeStringValue(DevInfoFields.displayName, element.message);
        // A count of 0 or less writes no MaxGUIDSize.
        writeIntValue(DevInfoFields.maxGuidSize, element.count);
        if ( element.table != null) {
            encodeRxPref(element.table);
        } // end if
        Vector exts = element.cells;
        if ( exts != null ) {
            ListEntry ext  = null;
            for ( int i=0; i<exts.size(); i++ ) {
                ext = (ListEntry)exts.elementAt(i);
                encodeRx(ext);
            } // end for i
        }
        if ( element.field != null) {
            encodeTxPref(element.field);
        } // end if
        exts = element.rows;
        if ( exts != null ) {
            TxContentType ext  = null;
            for ( int i=0; i<exts.size(); i++ ) {
                ext = (TxContentType)exts.elementAt(i);
                encodeTx(ext);
            } // end for i
        }
        
        Vector ctinfos = element.sections;
        if ( ctinfos != null ) {
            DataStoreCtCap ctinfo = null; 
            for ( int i=0; i<ctinfos.size(); i++ ) {
               ctinfo = (DataStoreCtCap)ctinfos.elementAt(i);
               encodeCtCap(ctinfo);
            } // end for i
        } // end if
        
        if ( element.header != null ) {
            encodeDsMem(element.header);
        } // end if
        
        //SupportHierarchicalSync
        if ( element.enabled) {
            // This is an empty flag element, so it gets no writeEnd.
            writeFlag(DevInfoFields.supportHierarchicalSync, true);
        } // end if
        
        //SyncCap
        if ( element.flagSet != null) {
             encodeSyncCap(element.flagSet);
        } // end if SyncCap
        
        Vector maps = element.actions;
        if ( maps != null ) {
            NamedNode map=null;
            for ( int i=0; i<maps.size(); i++ ) {
               map = (NamedNode)maps.elementAt(i);
               encodeFilterRx(map);
            } // end for i
        } // end if
        
        exts = element.notes;
        if ( exts != null ) {
            TextElement ext  = null;
            for ( int i=0; i<exts.size(); i++ ) {
                ext = (TextElement)exts.elementAt(i);
                encodeFilterCap(ext);
            } // end for i
        }
        writeEnd();
    } // end encodeDataStore

    //*********************** </DataStore> ***********************************************

    private void encodeRxPref(ProfileData pref) throws Exception {
        if ( pref==null ) return;
        // RxPref, Rx, TxPref, Tx and FilterRx all share one shape: an element holding a CTType and
        // a VerCT, closed by END.
        writeAttribute(DevInfoFields.rxPref);
        writeStringValue(DevInfoFields.ctType, pref.title);
        writeStringValue(DevInfoFields.verCt, pref.link);
        writeEnd();
    } // end encodeRxPref

    private void encodeRx(ListEntry cell) throws Exception {
        if ( cell==null ) return;
        writeAttribute(DevInfoFields.rx);
        writeStringValue(DevInfoFields.ctType, cell.title);
        writeStringValue(DevInfoFields.verCt, cell.summary);
        writeEnd();
    } // end encodeRx

    private void encodeTxPref(FieldNode pref) throws Exception {
        if ( pref==null ) return;
        writeAttribute(DevInfoFields.txPref);
        writeStringValue(DevInfoFields.ctType, pref.name);
        writeStringValue(DevInfoFields.verCt, pref.value);
        writeEnd();
    } // end encodeTxPref

    private void encodeTx(TxContentType tag) throws Exception {
        if ( tag==null ) return;
        writeAttribute(DevInfoFields.tx);
        writeStringValue(DevInfoFields.ctType, tag.title);
        writeStringValue(DevInfoFields.verCt, tag.value);
        writeEnd();
    } // end encodeTx

    private void encodeDsMem(QueryParams memory) throws Exception {
        if ( memory==null ) return;
        writeAttribute(DevInfoFields.dsMem);
        // A DSMem element with all three values false or zero still writes its open and END
        // tokens.
        writeFlag(DevInfoFields.sharedMem, memory.flagged);
        writeIntValue(DevInfoFields.maxMem, memory.pageSize);
        writeIntValue(DevInfoFields.maxId, memory.pageNumber);
        writeEnd();
    } // end encodeDsMem

    // 每个置位的下标写为一个同步类型
    private void encodeSyncCap(FlagNode flagSet) throws Exception {
        if ( flagSet==null ) return;
        writeAttribute(DevInfoFields.syncCap);
        boolean[] flags = flagSet.flags;
        // Only set indexes are written, as decimal text. Because writeIntValue drops values not
        // above 0, a set flag at index 0 produces nothing. For example, flags {false, true, true}
        // write SyncType 1 and 2.
        for ( int i=0; i<flags.length; i++ ) {
            if ( flags[i] )
                writeIntValue(DevInfoFields.syncType, i);
        } // end for i
        writeEnd();
    } // end encodeSyncCap

    private void encodeFilterRx(NamedNode map) throws Exception {
        if ( map==null ) return;
        writeAttribute(DevInfoFields.filterRx);
        writeStringValue(DevInfoFields.ctType, map.label);
        writeStringValue(DevInfoFields.verCt, map.url);
        writeEnd();
    } // end encodeFilterRx

//*********************** <CTCap> Tag *****************************************************    
    private void encodeCtCap(DataStoreCtCap ctinfo) throws Exception {
        if ( ctinfo==null ) return;
        // Unlike encodeCtCaps, this writes one CTCap for each data-store entry. The hidden field
        // is written as the FieldLevel flag.
        writeAttribute(DevInfoFields.ctCap);
        writeStringValue(DevInfoFields.ctType, ctinfo.title);
        writeStringValue(DevInfoFields.verCt, ctinfo.body);
        writeFlag(DevInfoFields.fieldLevel, ctinfo.hidden);
        Vector props = ctinfo.items;
        TagElement prop=null;
        if ( props != null ) {
            for ( int i=0; i<props.size(); i++ ) {
                prop = (TagElement)props.elementAt(i);
                encodeProperty(prop);
            } // end for i
        } // end if Prop
        writeEnd();
    } // end encodeCtCap
       
    private void encodeProperty(TagElement prop) throws Exception {
        if ( prop==null ) return;
        writeAttribute(DevInfoFields.property);
        // TagElement fields map to tags as follows: id to PropName, label to DataType, hint to
        // MaxOccur, maxLength to MaxSize, required to NoTruncate, options to ValEnum, and value to
        // DisplayName. DisplayName comes after the enums here.
        writeStringValue(DevInfoFields.propName, prop.id);
        writeStringValue(DevInfoFields.dataType, prop.label);
        writeStringValue(DevInfoFields.maxOccur, prop.hint);
        writeIntValue(DevInfoFields.maxSize, prop.maxLength);
        writeFlag(DevInfoFields.noTruncate, prop.required);
        Vector valueEnums =prop.options;
        if ( valueEnums!=null ) {
            String valueEnum = null;
            for ( int i=0; i<valueEnums.size(); i++ ) {
                valueEnum = (String)valueEnums.elementAt(i);
                writeStringValue(DevInfoFields.valEnum, valueEnum);
            } // end for i 
        } // end if 
        writeStringValue(DevInfoFields.displayName, prop.value);
        Vector propSections = prop.children;
        
        ParsedItem sec=null;
        if ( propSections != null ) {
            for ( int i=0; i<propSections.size(); i++ ) {
                sec = (ParsedItem)propSections.elementAt(i);
                encodePropParam(sec);
            } // end for i
        } // end if PropParam
        writeEnd();
    } // end encodeProperty

    private void encodePropParam(ParsedItem param) throws Exception {
        if ( param==null ) return;
        writeAttribute(DevInfoFields.propParam);
        // ParsedItem fields map to tags as follows: name to ParamName, label to DataType, entries
        // to ValEnum, and value to DisplayName.
        writeStringValue(DevInfoFields.paramName, param.name);
        writeStringValue(DevInfoFields.dataType, param.label);
        Vector valueEnums = param.entries;
        if ( valueEnums != null ) {
            String valueEnum = null;
            for ( int i=0; i<valueEnums.size(); i++ ) {
                valueEnum = (String)valueEnums.elementAt(i);
                writeStringValue(DevInfoFields.valEnum, valueEnum);
            } // end for i
        } // end if
        writeStringValue(DevInfoFields.displayName, param.value);
        writeEnd();
    } // end encodePropParam
    
  //*********************** <FilterCap> Tag *****************************************************    
    private void encodeFilterCap(TextElement map) throws Exception {
        if (map == null)
            return;
        writeAttribute(DevInfoFields.filterCap);
        // A FilterCap holds CTType and VerCT, then one FilterKeyword for each line, then one
        // PropName for each item, in that order.
        writeStringValue(DevInfoFields.ctType, map.name);
        writeStringValue(DevInfoFields.verCt, map.value);
        Vector filterKeywords = map.lines;
        
        String filterKeyword = null;
        if (filterKeywords != null) {
            for (int i = 0; i < filterKeywords.size(); i++) {
                filterKeyword = (String) filterKeywords.elementAt(i);
                writeStringValue(DevInfoFields.filterKeyword, filterKeyword);
            } // end for i
        } // end if

        Vector props = map.items;
        if (props != null) {
            String valueEnum = null;
            for (int i = 0; i < props.size(); i++) {
                valueEnum = (String) props.elementAt(i);
                writeStringValue(DevInfoFields.propName, valueEnum);
            } // end for i 
        } // end if
        writeEnd();
    } // end encodeFilterCap

    /**
     * Must run once, after the constructor. It nulls stringTable and buffer, so a second call
     * throws NullPointerException.
     */
    public final void finish() throws IOException {

        ByteArrayOutputStream docBuffer = new ByteArrayOutputStream();

        // WBXML 版本号
        docBuffer.write(2);
        // The public identifier is written as a multi-byte unsigned integer. For example, 4611 =
        // 36*128 + 3, which gives bytes 0xA4 0x03.
        WbxmlUtil.writeMbUint(docBuffer, publicId);
        WbxmlUtil.writeMbUint(docBuffer, WbxmlUtil.charsetCode(encoding));
        int stringTableSize = stringTable.getSize();
        // The table length is always written, even as 0, but table bytes follow only when there
        // are any.
        WbxmlUtil.writeMbUint(docBuffer, stringTableSize);
        if (stringTableSize > 0) {
            docBuffer.write(stringTable.toBytes());
        }
        docBuffer.write(buffer.toByteArray());
        // The header, table and body are assembled first and then passed together to
        // WbxmlUtil.writeOpaque.
        WbxmlUtil.writeOpaque(this.output, docBuffer.toByteArray());
        this.output.flush();
        // Errors during cleanup are ignored. Output has already been flushed by this point, so the
        // document written so far stands.
        try {
            docBuffer.close();
            buffer.close();
            stringTable.clear();
            document = null;
            buffer = null;
            stringTable = null;
        } catch (Exception err) {
        }
    }

    // END 标记
    private void writeEnd() throws Exception {
        writeByte(1);
    }

    // ******************WRITE BASIC FORMAT******************************
    private void writeAttribute(StyleEntry tagLabel) throws Exception {
        // Opens an element that needs a matching writeEnd. It uses codeWithContent(), whereas writeFlag
        // uses the plain code.
        writeToken(tagLabel.codeWithContent(), tagLabel.page);
    }
    
    private void writeStringValue(StyleEntry tagLabel, String value) throws Exception {
        // A null or empty value produces no element at all, not an empty one.
        if (value == null || value.length() == 0)
            return;
        writeToken(tagLabel.codeWithContent(), tagLabel.page);
        writeString(value);
        writeEnd();
    }
    
    private void writeIntValue(StyleEntry tagLabel, int i) throws Exception {
        // Values of 0 or less are left out. A positive value is written as decimal text, so it
        // becomes a table reference if the builder added that text.
        if (i <= 0)
            return;
        writeToken(tagLabel.codeWithContent(), tagLabel.page);
        writeString(i+"");
        writeEnd();
    }

    private void writeFlag(StyleEntry tagLabel, boolean flag) throws Exception {
        if (!flag) 
            return;
        // Uses the plain code with no following writeEnd, so the flag becomes an empty element.
        writeToken(tagLabel.code, tagLabel.page);
    }
    
    private void writeToken(byte code, byte page) throws Exception {
        // With the current page 1 and a tag on page 2, the bytes are
        // 0, 2, code; a following page-2 tag writes only code.
        if (bodyCodePage != page) {
            switchCodePage(page);
        }
        writeByte(code);
    }

    // SWITCH_PAGE 标记后跟代码页
    private void switchCodePage(int codePage) throws Exception {
        // Writes the SWITCH_PAGE token followed by the page number. Updating bodyCodePage lets
        // later tokens on the same page skip the switch.
        writeByte(0);
        writeByte(codePage);
        bodyCodePage = codePage;
    }

    private void writeString(String text) throws Exception {
        try {
            int code = -1;
            // Any exception from either branch is swallowed, so the caller's writeEnd still
            // follows the tag.
            if ((code = stringTable.findString(text)) != -1) { 
                // 存在于字符表
                writeStringReference(code);
            } else {
                writeInlineString(text);
            }
        } catch (Exception ignored) {
        }
    }

    // 不在字符表中的字符串 (STR_I)
    private void writeInlineString(String text) throws IOException {
        // Writes STR_I, then the encoded bytes and a 0 terminator. If the encoding is unsupported,
        // the platform default is used, matching StringTable.
        buffer.write(3);
        byte[] encodedStringBytes = null;
        try {
            encodedStringBytes = text.getBytes(encoding);
        } catch (Exception e) {
            encodedStringBytes = text.getBytes();
        }
        buffer.write(encodedStringBytes);
        buffer.write(0);
    }

    // 字符表中的位置 (STR_T)
    private void writeStringReference(int code) throws Exception {
        // Writes STR_T (131), then the table offset as a multi-byte integer; offset 300 becomes
        // 0x82 0x2C.
        writeByte(131);
        writeMultiByteInt(code);
    }

    private void writeByte(int token) throws Exception {
        buffer.write(token);
    }

    private void writeMultiByteInt(int num) throws Exception {
        int part = 0;
        int ptr = 0;
        byte[] bytes = new byte[5];
        // Splits the number into 7-bit groups, least significant first. For example, 300 gives 44,
        // then 300>>7 = 2 gives 2, so the array holds {44, 2}. Five slots cover every non-negative
        // int.
        do {
            part = num & 0x007f;
            bytes[ptr++] = (byte) part;
        } while ((num >>= 7) != 0);
        // Writes the groups most significant first, setting the 0x80 continuation bit on every
        // byte but the last. For 300 this gives 0x82 then 0x2C.
        while (ptr > 1) {
            buffer.write(0x80 | bytes[--ptr]);
        }
        buffer.write(bytes[0]);
    }
} // end class
