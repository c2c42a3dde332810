import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Dieses Objekt dient zum Parsen, Speichern und Laden einer Tabelle
 * nummerischer Einträge aus einem Byte-Array.
 * Jeder Eintrag besteht aus zwei gepackten Werten und einem Code.
 */
public class RecordTable
{
public static final char SEPARATOR = '|'; 
    
    /** Millisekunden pro Tag */
    public static final long MILLIS_PER_DAY = 86400000L; 
    
    /** Bit-Shift erster Wert */
    public static final int FIRST_SHIFT = 1;

    /** Bit-Shift zweiter Wert */
    public static final int SECOND_SHIFT = 12;
    
    /** Feldmaske */
    public static final int FIELD_MASK = 2047; // 0000 0000 0000 0000 0000 0111 1111 1111
    
    /** Offset */ 
    public static final int OFFSET = +200;
    
    
    private byte[] data = null;
    
    private int[] values;
    
    private short[] codes;
    
    private byte kind;
    

    
    /** 
     * Standard Konstruktor<br>
	 * 
     * @param aData
     *              Das Byte-Array was geparst werden soll. 
     */
    public RecordTable( byte[] aData ){
        this.parseAll(aData);
    }
    
    /**
     * Konstruktor<br>
     * 
     * @param aData
     *          Hinzuzufügende Daten
     * @param aTable 
     *          Tabelle die geparst werden soll 
     * @param aKind
     *          Typ des Datensatzes
     * @param aId
     *          nicht verwendet
     */
    public RecordTable( byte[] aData, byte[] aTable, byte aKind, int aId ){

        this.assignData( aData );
        this.parseEntries( aTable );
        this.setKind( aKind );
    }
    
    /** 
     * Konstruktor<br>
     * 
     * @param aData
     *          Hinzuzufügende Daten
     * @param aTable
     *          Tabelle die geparst werden soll 
     */
    public RecordTable( byte[] aData, byte[] aTable ){
        this( aData, aTable, (byte) 0, 0 );
    }
    
    /** 
     * Konstruktor<br>
     */
    public RecordTable( ){
        this( null, AppContext.defaultTable, (byte) 0, 0 );
    }
    
    /**
     * Gibt alle integer Werte zurück
     * 
     * @return Gibt alle integer Werte zurück
     */
    public int[] getValues(){
        
        return this.values;
    }
    
    /**
     * Gibt alle Code-Werte zurück
     * 
     * @return Gibt alle Code-Werte zurück
     */
    public short[] getCodes(){
        
        return this.codes;
    }

    /**
     * Gibt den typ zurück
     * 
     * @return Gibt den typ zurück
     */
    public int getKind(){
        
        return this.kind;
    }
    
    /**
     * Diese Methode parst alle Daten ein
     * 
     * @param aData
     *          Zu parsendes Array
     */
    public void parseAll( byte[] aData ){
        // Layout is data|kind|table; the first field is copied out because equals compares only
        // these bytes.
        long position = AppContext.nextField( aData, SEPARATOR, 0L );
        int range = AppContext.fieldStart( position );
        int len = AppContext.fieldEnd( position ) - range;
        this.data = new byte[ len ];
        System.arraycopy( aData, range, this.data, 0, this.data.length );
    
        position = AppContext.nextField( aData, SEPARATOR, position );
        
        byte[] kind = AppContext.fieldBytes( aData, position );
        
        byte[] table = AppContext.fieldBytes( aData, AppContext.remainingField( aData, SEPARATOR, position ) );
        
        this.loadKind( kind );
        
        this.parseEntries( table );
    }
    
    /** 
     * Diese Methode liest ein Records-Table aus einem Byte-Array.<br>
     * Ein Record ( <wert1><Separator><wert2><Separator><code><Separator> )
     * wird folgendermassen codiert:<br>
     * ( Wert1 + OFFSET ) & FIELD_MASK << FIRST_SHIFT |
     * ( Wert2 + OFFSET ) & FIELD_MASK << SECOND_SHIFT, ein '*' steht für 0.
     * Bei einem Fehler wird der Eintrag auf 1 gesetzt.
     * 
     * @param aBytes
     *          Byte-Feld aus Records
     */
    public void parseEntries( byte[] aBytes ){
        
        long position = 0L;
        int colon = AppContext.countChar( aBytes, SEPARATOR );
        // Each record uses four separators, including its closing one, so (count + 1) / 4 gives
        // whole records.
        int len = ( int )( ( colon + 1 ) / 4 );
        
        if ( len <= 0 ){
            this.values = new int[0];
            this.codes = new short[0];
            return;
        }
        
        this.values = new int[ len ];
        this.codes = new short[ len ];

        for ( int i = 0; i < this.values.length; i++ ){
            this.values[i] = 0;
            
            position = AppContext.nextField( aBytes, SEPARATOR, position );
            try {
                // A '*' field stores zero, which unpacks as -OFFSET (-200), not 0.
                int val1 = ( aBytes[AppContext.fieldStart( position )] == '*' ) ? 0 
                        : AppContext.parseInt( aBytes, position ) + OFFSET;
                // Values fit in 11 bits, so after the offset the range is -200..1847; anything
                // outside wraps silently. Example: 50 -> 250 << 1 = 500.
                this.values[i] |= (( val1 & FIELD_MASK ) << FIRST_SHIFT );

                position = AppContext.nextField( aBytes, SEPARATOR, position );
                int val2 = ( aBytes[AppContext.fieldStart( position )] == '*' ) ? 0
                        : AppContext.parseInt( aBytes, position ) + OFFSET;
                this.values[i] |= (( val2 & FIELD_MASK ) << SECOND_SHIFT );

                position = AppContext.nextField( aBytes, SEPARATOR, position );
                int code = AppContext.parseInt( aBytes, position );
                this.codes[i] = ( short )code;

                position = AppContext.nextField( aBytes, SEPARATOR, position );
            } catch (Exception e) {
                // A failed record becomes 1: bit 0 set, so isParsed is false and both fields
                // unpack as -200.
                this.values[i] = 1;
            }
        }
     }
    
    /**
     * Berechnet und gibt den ersten Wert zurück.
     * 
     * @param aEntry
     *          Zu berechnender int-Wert
     * @return  Erster Wert als int.
     */
    public static int firstField( int aEntry ){
        
        return ( ( aEntry >> FIRST_SHIFT ) & FIELD_MASK ) - OFFSET;
    }
    
    /**
     * Berechnet den zweiten Wert zurück
     * 
     * @param aEntry
     *          Zu berechnender int-Wert
     * @return  Zweiter Wert als int.
     */
    public static int secondField( int aEntry ){
        
        return ( ( aEntry >> SECOND_SHIFT ) & FIELD_MASK ) - OFFSET;
    }
    
    public static boolean isParsed( int aEntry ){
        
        // Bit 0 is never set by packing, so an odd entry means a record that failed to parse.
        return ( ( aEntry & 1 ) == 0 );
    }

    /** 
     * Gibt die Anzahl der Records zurück
     * 
     * @return Anzahl der Records.
     */
    public int size(){
        
        return this.values.length;
    }
    
    /**
     * Vergleicht zwei Objekte
     * 
     * @return
     *  true wenn gleich, sonst false
     */
    public boolean equals( Object aObj ){
        if ( !(aObj instanceof RecordTable ) ) {
			return false;
		}
        RecordTable table = ( RecordTable ) aObj;
        
        // Only the raw data bytes are compared; values, codes and kind are ignored.
        return ( 0 == AppContext.compareBytes( this.data, table.data, false ) );
    }

    /**
     * Gibt an, ob dieser Record-Table einen gültigen Inhalt hat oder nicht
     * 
     * @return true wenn ja sonst false.
     */
    public boolean isValid(){
        
        return ( this.kind > 0 && this.values.length > 0 );
    }
    
    /**
     * Diese Methode speichert die übergebenen Daten.
     * @see #getData()
     * 
     * @param aData
     *      Zuspeichernde Daten.
     */
    private void assignData( byte[] aData ){

        this.data = (aData == null) ? new byte[0] : aData;
    }
    
    /**
     * Diese Methode gibt die gespeicherten Daten zurück
     * @see #assignData(byte[])
     * 
     * @return Die gespeicherten Daten.
     */
    public byte[] getData(){

        return this.data;
    }
    
    /**
     * Diese Methode speichert den Typ.
     * 
     * @param aKind
     *         Zu speichernder Inhalt
     */
    public void setKind( byte aKind ){

        this.kind = aKind;
    }

    /**
     * Diese Methode konvertiert den Byte-Wert zum Typ<br>
     * 
     * @param aKind
     *          Zukonvertierende Daten
     * @return true wenn das Bytes konvertiert werden konnte sonst false.
     */
    public boolean loadKind( byte[] aKind ){

        this.kind = AppContext.parseByte( aKind );
        if ( this.kind <= 0 ) {

            this.kind = 0;
            return false;
        }

        return true;
    }

    public void readFrom( DataInputStream aDos ) throws IOException {

		byte len = aDos.readByte();
		// Counts outside 1..29 give no entries; codes is not reset in that case.
		if(len > 0 && len < 30){

		    this.values = new int[len];
		    this.codes = new short[len];

		    for(int i = 0; i < this.values.length; i++){
		        this.values[i] = aDos.readInt();
		        this.codes[i] = aDos.readShort();
		    }
		} else {
		    this.values = new int[0];
		}
		this.setKind( aDos.readByte() );
    }

    public void writeTo( DataOutputStream aDos ) throws IOException {

        // Writes at most 29 entries, the count that readFrom accepts.
        int count = Math.min( this.values.length, 29 );
        aDos.writeByte( count );

        for ( int i = 0; i < count; i++ ){
            aDos.writeInt( this.values[i] );
            aDos.writeShort( this.codes[i] );
        }

        aDos.writeByte( this.kind );
    }
}
