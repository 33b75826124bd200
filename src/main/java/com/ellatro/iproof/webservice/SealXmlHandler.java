/*
 * Fills one SealResponse from a SAX stream of a response document, placing each element by its
 * depth and by the names of its ancestors. startElement pushes the local name onto elementStack
 * and, at fixed depths, allocates the container that later fields go into: tag, product,
 * dataRequest and list_event under the root, then a detail or an event, then an event's list_data
 * and its data items. endElement takes the trimmed text gathered since the last start tag and
 * stores it on the most recently added container. startDocument must run first, because it creates
 * the stack and resets the result.
 */
package com.ellatro.iproof.webservice;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

// not designed to be multi threaded. It must be used by only one thread at a time
class SealXmlHandler extends DefaultHandler
{
    private static final String TAG = SealXmlHandler.class.getSimpleName();

    /**
     * Owned by the caller and reused: each document resets and refills this same object.
     */
    private SealResponse result = null;
    /**
     * Local names of the open elements, with the root at index 0; its size is the current depth, 1
     * for response.
     */
    private List<String> elementStack = null;
    /**
     * Text since the most recent start tag; null before the root opens and after the document
     * ends.
     */
    private StringBuffer text = null;
    
    
    public SealXmlHandler(final SealResponse result)
    {
    	this.result = result;
    }


    public SealResponse getResult()
    {
        return this.result;
    }
    
		@Override
    public void characters(char[] buffer, int start, int length)
    {
        String characters = new String(buffer, start, length);

        // Text that arrives before the root element opens is dropped, because no buffer exists
        // yet.
        if (this.text != null)		
            this.text.append(characters);
    }
    
    @Override
    public void endDocument()
    {
        this.elementStack = null;
        this.text         = null;
    }
    
    @Override
    public void endElement(String uri, String localName, String name)
    {
        final int 		size          = this.elementStack.size();
        final String 	startTagName  = this.elementStack.get(size - 1);
        
        // On a mismatch only a warning is logged and no field is stored.
        if (!startTagName.equals(localName))
        {
            Log.w(TAG, "error end element not correspond to last start element !");
        }
        else
        {
            // trimmed once the whole text is read, as the parser may hand it over in several pieces
            String s = this.text.toString().trim();
            // Depth 2 holds scalar fields directly under the root; for example, a status element
            // with the text LOOP sets status to LOOP.
            if (size == 2) {					
            	if (startTagName.equalsIgnoreCase("status")) {
            		this.result.status = s;
            	} else if (startTagName.equalsIgnoreCase("msg_id")) {
            		// Integer.parseInt throws NumberFormatException on non-numeric text, which
            		// ends the parse; the same holds for every numeric field below.
            		this.result.msgId = Integer.parseInt(s);
            	} else if (startTagName.equalsIgnoreCase("message")) {
            		this.result.message = s;
            	} else if (startTagName.equalsIgnoreCase("error")) {
            		this.result.error = s;
            	}	
            } else if (size == 3) {
            	
            	// tag and product data
            	String name2 = this.elementStack.get(1); 
            	// Depth 3 fields go into the TagInfo or Product that startElement created when the
            	// parent element opened.
            	if (name2.equalsIgnoreCase("tag")) {
            		
            		if (startTagName.equalsIgnoreCase("tag_number")) {
            			this.result.tag.number = s;
            		} else if (startTagName.equalsIgnoreCase("tag_status")) {
            			this.result.tag.status = s;
            		} else if (startTagName.equalsIgnoreCase("tag_date_activation")) {
            			this.result.tag.activationDate = s;
            		} else if (startTagName.equalsIgnoreCase("tag_date_validity")) {
            			this.result.tag.validityDate = s;
            		} else if (startTagName.equalsIgnoreCase("tag_image_64")) {
            			this.result.tag.image64 = s;
            		}
            		
            	} else if (name2.equalsIgnoreCase("product")) {
            		
            		if (startTagName.equalsIgnoreCase("product_number")) {
            			this.result.product.number = Integer.parseInt(s);
            		} else if (startTagName.equalsIgnoreCase("product_name")) {
            			this.result.product.name = s;
            		} else if (startTagName.equalsIgnoreCase("product_desc")) {
            			this.result.product.description = s;
            		} else if (startTagName.equalsIgnoreCase("product_image_64")) {
            			// Each product_image_64 element appends one more image, so their order
            			// sets the indexes that Product.getImage uses.
            			this.result.product.images64.add(s);
            		}		            	
            	}			
            } else if (size == 4) {
            	
            	// dataRequest detail and list_event event data
            	String name2 = this.elementStack.get(1);
            	String name3 = this.elementStack.get(2);
            	// Depth 4 covers the fields of a dataRequestDetail and of an event; under any
            	// other parent they are ignored.
            	if (name2.equalsIgnoreCase("dataRequest")) {
            		
            		if (name3.equalsIgnoreCase("dataRequestDetail")) {
            			// The newest dataRequest is the one whose detail startElement allocated,
            			// so fields go to the detail opened most recently.
            			DataRequestDetail detail = this.result.dataRequests.get(this.result.dataRequests.size() - 1).detail;
            			if (startTagName.equalsIgnoreCase("dataType")) {
            				detail.type = s;
            			} else if (startTagName.equalsIgnoreCase("dataName")) {
            				detail.name = s;
            			} else if (startTagName.equalsIgnoreCase("dataId")) {
            				detail.id = Integer.parseInt(s);
            			} else if (startTagName.equalsIgnoreCase("dataValue")) {
            				detail.value = s;
            			} else if (startTagName.equalsIgnoreCase("dataContent")) {
            				detail.content = s;
            			} else if (startTagName.equalsIgnoreCase("dataLabel")) {
            				detail.label = s;
            			} else if (startTagName.equalsIgnoreCase("dataComment")) {
            				detail.comment = s;
            			}
            		}            		
            		
            	} else if (name2.equalsIgnoreCase("list_event")) {
            		
            		if (name3.equalsIgnoreCase("event")) {
            			// Fields belong to the last event added, which is the one currently open.
            			Event event = this.result.listEvent.events.get(this.result.listEvent.events.size() - 1);
            			
            			if (startTagName.equalsIgnoreCase("evt_id")) {
            				event.id = Integer.parseInt(s);
            			} else if (startTagName.equalsIgnoreCase("evt_mdl_id")) {
            				event.modelId = Integer.parseInt(s);
            			} else if (startTagName.equalsIgnoreCase("evt_date")) {
            				// Kept as text; Event.getDate parses it later.
            				event.dateText = s;
            			} else if (startTagName.equalsIgnoreCase("evt_mdl_name")) {
            				event.modelName = s;
            			} else if (startTagName.equalsIgnoreCase("usr_id")) {
            				event.userId = Integer.parseInt(s);
            			} else if (startTagName.equalsIgnoreCase("usr_name")) {
            				event.userName = s;
            			}
            		}
            	}
            } else if (size == 6) {
            	
            	// listEvent => additional data for each event
            	String name2 = this.elementStack.get(1);
            	String name3 = this.elementStack.get(2);
            	String name4 = this.elementStack.get(3);
            	String name5 = this.elementStack.get(4);
            	
            	// Depth 6 is a field inside list_event, event, list_data and data, and is written
            	// to the newest data item of the newest event.
            	if (name2.equalsIgnoreCase("list_event")) {
            		if (name3.equalsIgnoreCase("event")) {		            			
            			Event event = this.result.listEvent.events.get(this.result.listEvent.events.size() - 1);
            			
            			if (name4.equalsIgnoreCase("list_data")) {
            				if (name5.equalsIgnoreCase("data")) {
            					
            					// startElement created event.data for list_data and the item for
            					// data, both before these fields arrive.
            					EventDataItem item = event.data.items.get(event.data.items.size() - 1);
            					if (startTagName.equalsIgnoreCase("label")) {
            						item.label = s;
            					} else if (startTagName.equalsIgnoreCase("string_value")) {
            						item.stringValue = s;
            					} else if (startTagName.equalsIgnoreCase("blob_value_64")) {
            						item.blobValue64 = s;
            					}
            				}
            			}            			
            		} 
            	}
            }

            // Popping after storing keeps the stack size equal to the depth of the next element
            // handled.
            this.elementStack.remove(size - 1);
        }
    }

    
    @Override
    public void startDocument()
    {
        // A fresh stack for each document, so state left by an earlier parse that ended in an
        // exception is not reused.
        this.elementStack = new ArrayList<String>();
        // Clears the shared result so fields missing from this document keep no values from the
        // previous one.
        this.result.reset();
    }
    
    @Override
    public void startElement(String namespaceURI, String localName, String qname, Attributes atts) throws SAXException
    {
        // Pushed first so that size is this element's depth: 1 for the root, 2 for its children.
        this.elementStack.add(localName);
								int size = this.elementStack.size();
								
       	String name0 = this.elementStack.get(0);				
								// Index 0 is always the root, so a document whose root is not
								// response, in any letter case, is rejected at its first element.
								if (!name0.equalsIgnoreCase("response")) {
									Log.w(TAG, "Invalid root element");
									throw new SAXException("Invalid root element");
								} else {
									
									if (size == 2) {
										// allocate data storage
										if (localName.equalsIgnoreCase("tag")) {
											this.result.tag = new TagInfo();
										} else if (localName.equalsIgnoreCase("product")) {
											this.result.product = new Product();
										} else if (localName.equalsIgnoreCase("dataRequest")) {
											this.result.dataRequests.add(new DataRequest());
										} else if (localName.equalsIgnoreCase("list_event")) {
											// A missing or non-numeric count attribute makes
											// parseInt throw and ends the parse.
											this.result.listEvent = new EventList(Integer.parseInt(atts.getValue("count")));
										}
									} else if (size == 3) {
										
										// dataRequest => allocate DataRequestDetail, which is included in dataRequest
										// listEvent => allocate Event, which is included in listEvent
             							String name1 = this.elementStack.get(1);
										if (name1.equalsIgnoreCase("dataRequest")) {
											
											if (localName.equalsIgnoreCase("dataRequestDetail")) {
												// A second dataRequestDetail in the same dataRequest
												// replaces the first one's detail.
												this.result.dataRequests.get(this.result.dataRequests.size() - 1).detail = new DataRequestDetail();													
											}
										} else if (name1.equalsIgnoreCase("list_event")) {
											
											if (localName.equalsIgnoreCase("event")) {
												// Each event element adds a new Event, which later
												// end tags fill.
												this.result.listEvent.events.add(new Event());
											}				            				
										}
									} else if (size == 4) {
										
										// listEvent => allocate EventDataList, which is included in Event
	            						String name1 = this.elementStack.get(1);
	            						String name2 = this.elementStack.get(2);
	            						if (name1.equalsIgnoreCase("list_event")) {
	            							
	            							if (name2.equalsIgnoreCase("event")) {
	            								Event event = this.result.listEvent.events.get(this.result.listEvent.events.size() - 1);
	            								if (localName.equalsIgnoreCase("list_data")) {
	            									// Data items can be added to this event only after
	            									// list_data opens.
	            									event.data = new EventDataList();
	            								}
	            							}
	            						}

									} else if (size == 5) {
										
										// listEvent => allocate EventDataItem, which is included in EventDataList
	            						String name1 = this.elementStack.get(1);
	            						String name2 = this.elementStack.get(2);
	            						String name3 = this.elementStack.get(3);
	            						if (name1.equalsIgnoreCase("list_event")) {
	            							
	            							if (name2.equalsIgnoreCase("event")) {
	            								Event event = this.result.listEvent.events.get(this.result.listEvent.events.size() - 1);
	            								if (name3.equalsIgnoreCase("list_data")) {
	            									if (localName.equalsIgnoreCase("data")) {
	            										// Each data element needs a numeric id attribute;
	            										// the item is created with it and filled by depth 6
	            										// end tags.
	            										event.data.items.add(new EventDataItem(Integer.parseInt(atts.getValue("id"))));
	            									}
	            								}
	            							}
	            						}
									}									
								}	           
        // A new buffer per start tag means endElement sees only the text after the last start tag,
        // which for a leaf element is its whole content.
        this.text = new StringBuffer();
    }
}
