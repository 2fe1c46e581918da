package de.dalvorio.core.mese.security;

import java.util.Random;

/**
 * Hilfsklasse zum Ver- bzw. Entschluesseln von Passwoertern. Verschluesselung nach
 * Vernam OTP und mehr.
 * 
 */
public class CXVernam {
    /** Der Spinnaround, Abbildung von Chr => Byte */
    private int[] spinner;
    
    /** Verschiebungsindices */
    private int[] offsets; 
    
    /** Schaltet Aenderungen der globalen Werte an */
    private boolean change_place = true;
    
    /**
     * Set by init; the public methods build the tables lazily on first use.
     */
    private boolean isInitialized = false;
    
    private CXVernam(){
    }
    
    private final void init(){
        isInitialized = true;
        offsets = new int[10];
        spinner = new int[128];
        genSpinnAround();
    }
    
    // Verschluesselungsrahmen 128 x 10
    /**
     * Erzeugt Spinnaround und Verschiebungen neu, sofern change_place
     * gesetzt ist
     */
    private final void update(){
        // change_place is never cleared, so each successful decode regenerates the tables and
        // earlier ciphertexts no longer decode.
        if(change_place){
            offsets = null;
            spinner = null;
            init();
        }
    }
    
    private final void genSpinnAround(){
        Random eye = new Random();
        int ii = 0;
        // Values 0 to 127 go into random slots; the loop retries until it finds a slot still
        // holding zero.
        for(int i = 0; i < 128; i++){
            int k;
            do{
                k = eye.nextInt();
                if( k < 0){
                    k *= -1;
                }
                // Keeps k a valid index into the 128-slot table.
                k %= 128;
            }while(spinner[k] != 0);
            
            spinner[k] = ii;
            // Each offset stores the slot of one chosen value plus a fixed addend, and encode
            // subtracts the same addend. Example: a value at slot 40 gives offsets[0] = 43, and
            // encode reads spinner[40].
            if(ii == 108)
                offsets[0] = k + 3;
            else if(ii == 101)
                offsets[1] = k + 19;
            else if(ii == 116)
                offsets[2] = k + 7;
            else if(ii == 99)
                offsets[3] = k + 5;
            else if(ii == 120)
                offsets[4] = k + 9;
            else if(ii == 103)
                offsets[5] = k + 15;
            else if(ii == 111)
                offsets[6] = k + 13;
            else if(ii == 119)
                offsets[7] = k + 11;
            else if(ii == 65)
                offsets[8] = k + 17;
            else if(ii == 98)
                offsets[9] = k + 21;
            ii++;
        }
    }
    
    /**
     * Codiert die uebergebene Verschiebung nach dem Vernam Prinzip
     * 
     * @param displacement Verschiebung
     * 
     * @return Schluesselbytes
     */
    private final byte[]  encode(int[] displacement){
        // These addends must match genSpinnAround exactly, or the index leaves 0..127 and throws.
        byte[] out = new byte[10];
        out[0] = (byte) spinner[ displacement[0] - 3  ];
        out[1] = (byte) spinner[ displacement[1] - 19 ];
        out[2] = (byte) spinner[ displacement[2] - 7  ];
        out[3] = (byte) spinner[ displacement[3] - 5  ];
        out[4] = (byte) spinner[ displacement[4] - 9  ];
        out[5] = (byte) spinner[ displacement[5] - 15 ];
        out[6] = (byte) spinner[ displacement[6] - 13 ];
        out[7] = (byte) spinner[ displacement[7] - 11 ];
        out[8] = (byte) spinner[ displacement[8] - 17 ];
        out[9] = (byte) spinner[ displacement[9] - 21 ];
        
        return out;
    }
    
    /**
     * Verschlueselt uebergebenes Passwort mit der Verschlueselungsmatrix
     * 
     * @param pass uebergebenes Passwort
     * 
     * @return verschluesseltes Passwort
     */
    private final String encrypt(byte pass[]){
        byte temp[] = new byte[10];
        // Input is cut or space-padded to exactly 10 bytes; longer passwords keep only their first
        // 10 bytes.
        for(int i = 0; i < 10; i++){
            if(i < pass.length)
                temp[i] = pass[i];
            else
                temp[i] = 0x20;
        }
        byte out[] = new byte[10];
        byte k[] = encode(offsets);
        
        for(int i = 0; i < 10; i++){
            // XOR with the same key bytes is its own inverse, so getKey reverses this step.
            out[i] = (byte)((int)temp[i] ^ (int)k[i]);
        }
        String sp;
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i< 10 ;i++){
            // The byte-to-char cast sign-extends, so negative bytes become chars above 0xFF7F.
            sb.append((char)out[i]);
        }
        sp = sb.toString();
        
        return sp;
    }
    
    private final String getKey(byte[] enc_data){
        StringBuffer sb = new StringBuffer();
        byte k[] = encode(offsets);
        byte out[] =  new byte[10];
        // Input of any length other than 10 bytes yields null.
        if(10 == enc_data.length){
            for(int i = 0; i< 10; i++){
                out[i] = (byte)(enc_data[i] ^ k[i]);
            }
            
            for(int i = 0; i < 10; i++){
                sb.append((char)out[i]);
            }
            
            // Runs only after a successful decode; see update.
            update();
            
            return sb.toString();
        }else{
            return null;
        }
    }
    /**
     * Verschluesselt uebergebenes Passwort mit der verschluesselungsmatrix
     * 
     * @param pass uebergebenes Passwort
     * @return verschluesseltes Passwort
     */
    public final String passwortEncrypt(String pass){
        // Null and empty input are returned unchanged without building the tables.
        if(pass == null || pass.equals("")){
            return pass;
        }
        if(!isInitialized)
            init();
        String tPass = pass.trim();
        
        pass = encrypt(tPass.getBytes());
        
        return pass;
    }
    
    /**
     * Entschluesselt uebergebenes Passwort mit der verschluesselungsmatrix
     * 
     * @param pass 
     *        uebergebenes Passwort
     * 
     * @return entschluesseltes Passwort
     */
    public final String passwortDecrypt(String pass){
        if(pass == null || pass.equals("")){
            return pass;
        }
        if(!isInitialized)
            init();
        pass = getKey(pass.getBytes());
        if(pass != null){
            // Removes the space padding added by encrypt.
            pass = pass.trim();
        }
        return pass;
    }
    
    /**
     * Verschluesselung wie passwortEncrypt, der String enthaelt aber nur
     * Nummern, jeweils durch ';' abgeschlossen
     * 
     * @param pass zu verschluesselndes Passwort
     * 
     * @return verschluesseltes und als Nummern kodiertes Passwort
     */
    public final String passwortEncryptByteString(String pass){
        pass = passwortEncrypt(pass);
        String ne = "";
        for(int i = 0; i < pass.length(); i ++){
            // Example: chars with codes 5 and 120 give "5;120;".
            ne = ne + (int)pass.charAt(i) + ";";
        }
        
        return ne;
    }
    
    /**
     * Entschluesselung wie passwortDecrypt, der String enthaelt aber nur
     * Nummern, jeweils durch ';' abgeschlossen
     * 
     * @param pass zu entschluesselndes, als Nummern kodiertes Passwort
     * 
     * @return entschluesseltes Passwort
     */
    public final String passwortDecryptByteString(String pass){
        String ne = "";
        String temp;
        // Each number ending in ';' becomes one char; parsing stops at an empty token, and text
        // after the last ';' is ignored.
        while(pass.indexOf(";") > 0){
            temp = pass.substring(0, pass.indexOf(";"));
            
            pass = pass.substring(pass.indexOf(";") + 1, pass.length());
            
            ne = ne + (char) Integer.parseInt(temp);
            
        }
        
        return passwortDecrypt(ne);
    }
    
    /**
     * Each instance builds its own random tables, so decrypt with the instance that encrypted.
     */
    public static CXVernam getInstance(){
        return new CXVernam();
    }
    
}
