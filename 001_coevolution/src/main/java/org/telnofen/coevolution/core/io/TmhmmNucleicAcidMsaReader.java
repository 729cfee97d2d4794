/*
 * Reads a tmhmm alignment as nucleic acid sequences: the inherited readNextHeader takes the text
 * between ">" and "**" and pushes the rest of that line back, so readNextSeqString then returns
 * that remainder as the sequence.
 */
package org.telnofen.coevolution.core.io;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.telnofen.coevolution.core.data.DataFormatException;
import org.telnofen.coevolution.core.data.PfamFastaNucleicAcidSequence;
import org.telnofen.coevolution.core.data.Sequence;

/**
 * Loads in a .tmhmm document as a {@code MSA} container of 
 * PfamFastaNucleicAcidSequence objects.
 * 
 */
public class TmhmmNucleicAcidMsaReader extends TmhmmMsaReader {
    public TmhmmNucleicAcidMsaReader(InputStream is) {
    	super(is);
    }

    public TmhmmNucleicAcidMsaReader(Reader r) {
    	super(r);
    }
   
    /**
	 * Reads in the nucleic acid sequences as 
	 * {@code PfamFastaNucleicAcidSequence} objects. 
	 */
    @Override
	public Sequence readNextSequence() throws DataFormatException, IOException {
    	String header = readNextHeader();
    	// For ">s1 **ACGU" the header is "s1" and the sequence "ACGU"; a null header comes from
    	// end of input or a line not starting with ">".
    	if(header == null) return null;
    	
    	String seq = readNextSeqString();
    	// readNextSeqString gives null at end of input or when the next line starts with ">".
    	if(seq == null) throw new DataFormatException("The sequence ["
    			+ header + "] is empty." );

    	return new PfamFastaNucleicAcidSequence(header, seq);
    }

    public static void main(String[] argv) {		
		try {
		    BufferedReader br = new BufferedReader(new FileReader(argv[0]));
		    
		    TmhmmNucleicAcidMsaReader r = new TmhmmNucleicAcidMsaReader(br);
		    r.readMsa();
		} catch(Exception e) {
		    // A missing argument or an unreadable file is only printed.
		    e.printStackTrace();
		}	
    }
}
