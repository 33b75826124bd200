package com.ellatro.iproof.scan;

class DecodeResultThread extends Thread {

	final ScanSession owner;
	private final int type;
	private final int mode;
	private final byte[] data;
	
	DecodeResultThread(ScanSession owner, int type, int mode, byte[] data)
	{
		this.owner = owner;
		this.type = type;
		this.mode = mode;
		this.data = data;
	}
	@Override
	public void run() {
		try {
			
			// Engine types 1 to 11 map to listener codes, for example 1 becomes 4 and 3 becomes 1.
			// Unknown types and modes other than 1 or 2 become 0.
			int nType = 0;
			
		     // translate the engine's result type to the listener's type code
		     switch (type) {
		        case 0x01: 	nType = 4; break;
		        case 0x02: 	nType = 5; break;
		        case 0x03: 	nType = 1; break;
		        case 0x04:  nType = 2; break;
		        case 0x05: 	nType = 3; break;
		        case 0x06: 	nType = 6; break;
		        case 0x07: 	nType = 7; break;
		        case 0x08:  nType = 8; break;
		        case 0x09: 	nType = 9; break;

		        case 0x0A: 	nType = 10; break;
		        case 0x0B: 	nType = 11; break;
		        
		     } 
		    
		     int nMode = 0;
		     switch (mode) {
		        case 0x01: 	nMode = 1; break;
		        case 0x02: 	nMode = 2; break;
		     } 
		     owner.resultListener.onResult(nType, nMode, data);
		}
		catch(Throwable t)
		{
			
		}

	}
}
