/*
 * Builds a CMDocumentReference from an XML file in three alternative ways: a pull parser, a SAX
 * handler, and a DOM tree queried with XPath. A separate SAX pass maps thumbnail pages to
 * descriptions. Each document parser fills two flat lists in document order. The first is TOC
 * entries (TOCItem), grouped into TOCSection ranges by start index and count. The second is link
 * areas (TOCItemCodice), whose page is the index of the enclosing page element and whose bounds
 * come from x, y, w and h. The SAX methods hand their results back through the static fields
 * below, so each call replaces what the previous one left there.
 */
package org.rennodex.PDFDocument.TOC;

import android.graphics.RectF;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.rennodex.protocollo.CMEnumerativi;
import org.rennodex.protocollo.CMUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ParserTOC {

    /**
     * Result slot for getThumbnailPageToDesription: its handler writes the map here when the root
     * element closes, and the method returns whatever this field then holds.
     */
    static HashMap<String, String> thumbrereturn;

    /**
     * Result slot for getDocReferenceFromXmlSAX: its handler stores the finished document here
     * when the root element closes, while the method itself returns null, so callers read the
     * result from this field after the call.
     */
    static CMDocumentReference docReturn;


    /**
     * Attribute names of a link element in the DOM path; they become a RectF from (x, y) to (x +
     * w, y + h).
     */
    static String TAG_X = "x";
    static String TAG_Y = "y";
    static String TAG_W= "w";
    static String TAG_H = "h";
    static String TAG_CODICE= ">";

    /**
     * Attribute holding a TOC entry's title; TAG_ID holds its page number.
     */
    static String TAG_VAL="val";


    /**
     * The plural forms carry parallel comma-separated lists, vals the titles and ids the page
     * numbers, paired by position.
     */
    static String TAG_VALS="vals";
    static String TAG_ID="id";
    static String TAG_IDS="ids";


    /**
     * Element names matched by the pull parser against the local tag name.
     */
    static String TAG_INIZIO_FLIPPINGBOOK="FlippingBook";

    static String TAG_INIZIO_PAGES ="pages";


    static String TAG_INIZIO_PAGE ="page";

    static String TAG_INIZIO_LIST ="list";

    static String TAG_INIZIO_LI ="li";

    static String TAG_NOME_PAGINE_TOLTE="pagineTolte";


    /**
     * Absolute XPath expressions evaluated from the document root by the DOM parser.
     */
    static String TAG_INIZIO_INDICE ="/FlippingBook/inizioIndice";

    static String TAG_PAGINE_TOLTE="/FlippingBook/pagineTolte";
    static String TAG_ID_DOCUMENTO="/FlippingBook/idDocumento";


    static String TAG_ID_LINK="link";
    static String ROOT_PATH_THUMB = "FlippingBook/thumbs";
    static String TAG_THUMB_SUB_ROOT="thumbs";

    /**
     * ROOT_INDEX_TOC selects the element whose element children become TOC sections;
     * TAG_ID_PAG_PAG selects the element whose children are pages holding link elements.
     */
    static String ROOT_INDEX_TOC="/FlippingBook/summary/list";
    static String TAG_ID_PAG_PAG = "/FlippingBook/pages";

    static void vDebug(String debugString) {
        Log.v("DomParsing", debugString + "\n");
    }

    static void eDebug(String debugString) {
        Log.e("DomParsing", debugString + "\n");
    }


    //****************************************************ParsePULL

    public static CMDocumentReference getDocReferenceFromXmlPULL(String xmldoc) throws XmlPullParserException,
            IOException {

        // Pull parser. Attributes are read by position, so their order in the file matters: an li
        // starts with val, id (ids and vals are read by name), and a link is x, y, w, h.
        long time1=System.currentTimeMillis();
        // Capacities are starting sizes only; the lists grow as needed and are trimmed before the
        // result is built.
        ArrayList<TOCSection> arraySection = new ArrayList<TOCSection>(100);
        // Stays 0 in this method and is passed to the CMDocumentReference constructor as the
        // code-page offset.
        int offSetCodicePagina = 0;
        int pagineTolte = 0;
        ArrayList<TOCItem> titoloPagina = new ArrayList<TOCItem>(200);
        ArrayList<TOCItemCodice> codicePagina = new ArrayList<TOCItemCodice>(13000);
        String stringSeparatore=",";

        // While isInLi or isInLink is set, a start tag reaching that branch is handled as another
        // li or link and its attributes are read the same way.
        Boolean isInList = false;
        Boolean isInLi = false;
        Boolean isInPagineTolte= false;
        Boolean isInLink = false;
        Boolean isInDoc = false;
        // Index of the current page element; starts at -1 so the first page element makes it 0.
        int tagLinkCorrente=-1;
        TOCItemCodice tiCodiceCorrente = null;
        TOCSection tiS = null;

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

        // With namespace awareness on, getName returns the local name, so prefixed tags still
        // match the constants.
        factory.setNamespaceAware(true);
        XmlPullParser xpp = factory.newPullParser();

        File file = new File(xmldoc);
        FileInputStream fileInputStream = new FileInputStream(file);

        // The file is decoded as UTF-8 regardless of any encoding declared in the XML.
        xpp.setInput( fileInputStream , "utf-8" );

        int eventType = xpp.getEventType();
        String nomeTag;
        // Handle the current event, then advance with next() at the bottom of the loop until
        // END_DOCUMENT.
        while (eventType != XmlPullParser.END_DOCUMENT) {

            if(eventType == XmlPullParser.START_DOCUMENT) {
                // nothing to do at the start of the document

            } else if(eventType == XmlPullParser.START_TAG) {

                nomeTag=xpp.getName();
                // A list opens a section: attribute 0 is its title, and indexInVector2 records
                // where its entries will start in titoloPagina.
                if (nomeTag.equals(TAG_INIZIO_LIST)){
                    isInList=true;
                    String val1 = xpp.getAttributeValue(0);
                    tiS = new TOCSection();
                    tiS.title=val1;
                    tiS.indexInVector2 = titoloPagina.size();
                }else if (nomeTag.equals(TAG_NOME_PAGINE_TOLTE)){
                    isInPagineTolte=true;
                }else if (isInLi || nomeTag.equals(TAG_INIZIO_LI)){
                    isInLi=true;
                    // Attribute 0 is the title and attribute 1 the page; a non-numeric page throws
                    // NumberFormatException out of this method.
                    String val1 = xpp.getAttributeValue(0);
                    String page = xpp.getAttributeValue(1);
                    TOCItem ti = new TOCItem(val1, Integer.parseInt(page));
                    titoloPagina.add(ti);

                    // Extra entries follow the li's own entry only when both vals and ids are
                    // present and split into equal counts, e.g. vals "A,B" with ids "3,7" adds
                    // (A,3) and (B,7).
                    String valS = xpp.getAttributeValue(null, TAG_VALS);
                    String pageS = xpp.getAttributeValue(null, TAG_IDS);

                    if (!CMUtils.isNullOrEmpty(valS) && !CMUtils.isNullOrEmpty(pageS)){
                        String[] arrayPagine = pageS.split(stringSeparatore);
                        String[] arrayIndice = valS.split(stringSeparatore);

                        if (arrayIndice != null && arrayPagine != null) {
                            if (arrayIndice.length == arrayPagine.length) {
                                for ( int k = 0 ; k < arrayIndice.length ; k++ ) {
                                    TOCItem ti1 = new TOCItem(arrayIndice[k], Integer.parseInt(arrayPagine[k]));
                                    titoloPagina.add(ti1);
                                }
                            }
                        }
                    }
                }else if (nomeTag.equals(TAG_INIZIO_PAGE)){
                    // tagLinkCorrente starts at -1, so the first page element is page 0.
                    tagLinkCorrente++;
                }else if (isInLink||nomeTag.equals(TAG_ID_LINK)){

                    // Each link carries the index of its enclosing page.
                    isInLink=true;
                    // Attributes are read by position as x, y, w, h and must be integers.
                    int xval = Integer.parseInt(xpp.getAttributeValue(0));
                    int yval = Integer.parseInt(xpp.getAttributeValue(1));
                    int wval = Integer.parseInt(xpp.getAttributeValue(2));
                    int hval = Integer.parseInt(xpp.getAttributeValue(3));

                    // The name starts empty and is filled from the link's text in the TEXT branch;
                    // the page is the current page index.
                    tiCodiceCorrente = new TOCItemCodice("", tagLinkCorrente);
                    // Width and height are converted to right and bottom edges, e.g. x=10, y=20,
                    // w=30, h=5 gives (10, 20, 40, 25).
                    tiCodiceCorrente.boundsInPage = new RectF( xval, yval, wval + xval, hval + yval);
                    codicePagina.add(tiCodiceCorrente);

                }



            } else if(eventType == XmlPullParser.END_TAG) {

                nomeTag=xpp.getName();
                if (isInList && nomeTag.equals(TAG_INIZIO_LIST))  {
                    isInList=false;
                    // Counts the entries added since the list opened, e.g. a start index of 4 and
                    // a list size of 9 give 5 items; the section is added only now, once its count
                    // is known.
                    tiS.numItem=titoloPagina.size() - tiS.indexInVector2;
                    arraySection.add(tiS);
                }else if (nomeTag.equals(TAG_NOME_PAGINE_TOLTE))  {
                    isInPagineTolte=false;
                }else if (nomeTag.equals(TAG_INIZIO_LI)){
                    isInLi=false;
                }else if (nomeTag.equals(TAG_ID_LINK))  {
                    isInLink=false;

                }
            } else if(eventType == XmlPullParser.TEXT)        {

                // Text inside pagineTolte is parsed as an int; text inside a link becomes the
                // current link's name.
                if(isInPagineTolte) {

                    pagineTolte = Integer.parseInt(xpp.getText());
                }else if(isInLink){

                    String codice =xpp.getText();
                    tiCodiceCorrente.name=codice;
                }

            }
            eventType = xpp.next();

        }
        fileInputStream.close();
        System.out.println("End document");

        // trimToSize drops spare capacity before the lists are handed to the result.
        titoloPagina.trimToSize();
        codicePagina.trimToSize();
        arraySection.trimToSize();
        // No document id is available on this path, so null is passed; sections and the count are
        // set after construction.
        CMDocumentReference doc = new CMDocumentReference(titoloPagina,codicePagina,offSetCodicePagina, null);

        doc.tocSectioned=arraySection;
        doc.pagineTolte=pagineTolte;
        long time3 = System.currentTimeMillis() - time1;
        Log.d("tempo" + time1, "uguale a" + time3);


        Log.d("tempo"+time1,"uguale a"+time3);
        return doc;
    }

    //****************************************************ParseSAX

    public static CMDocumentReference getDocReferenceFromXmlSAX(String xmlDoc,final String idDoc)

            throws ParserConfigurationException, SAXException, IOException {

        // All parse state lives in the anonymous handler's fields; parse() runs it to completion
        // and the built document is published to docReturn rather than returned.
        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser saxParser = factory.newSAXParser();

        DefaultHandler handler = new DefaultHandler () {


            // These shadow the outer constants with plain element names, because SAX reports names
            // rather than XPath paths.
            static final String TAG_ID = "id";
            static final String TAG_IDS = "ids";

            static final String TAG_ID_DOCUMENTO="idDocumento";


            static final String TAG_ID_LINK="link";


            static final String TAG_INIZIO_FLIPPINGBOOK="FlippingBook";

            static final String TAG_INIZIO_PAGE ="page";

            static final String TAG_INIZIO_LIST ="list";

            static final String TAG_INIZIO_LI ="li";



            static final String TAG_PAGINE_TOLTE="pagineTolte";
            static final String TAG_VAL="val";


            static final String TAG_VALS="vals";


            long time1=System.currentTimeMillis();

            // Holds list sections and li sections together; a list's section is added when it
            // opens, so it precedes the li sections it contains.
            ArrayList<TOCSection> arraySection = new ArrayList<TOCSection>(100);


            int pagineTolte = 0;
            int offSetCodicePagina = 0;
            ArrayList<TOCItem> titoloPagina = new ArrayList<TOCItem>(2000);
            ArrayList<TOCItemCodice> codicePagina = new ArrayList<TOCItemCodice>(8000);

            String stringSeparatore=",";

            String idDocumento="";
            Boolean isInList = false;
            Boolean isInLi = false;
            Boolean isInPagineTolte= false;
            Boolean isInLink = false;
            Boolean isInDoc=false;

            // Incremented at each page start tag, so links in the first page get 0.
            int paginaCorrente=-1;
            TOCItemCodice tiCodiceCorrente = null;
            TOCSection tiS = null;
            TOCSection tocLi = null;




            // Matching uses the qualified name because the default SAX factory is not
            // namespace-aware, and localName may then be empty.
            public void startElement(String uri, String localName, String nomeTag,
                                     Attributes attributes) throws SAXException {



                // Attribute 0 is taken as the title; numItem is filled in when the list closes.
                if (nomeTag.equals(TAG_INIZIO_LIST)){
                    isInList=true;


                    String val1 = attributes.getValue(0);
                    tiS = new TOCSection();
                    tiS.tipoTOcItem=CMEnumerativi.tipoTocItemList;
                    tiS.title=val1;
                    tiS.indexInVector2 = titoloPagina.size();
                    arraySection.add(tiS);
                }else if (isInLi || nomeTag.equals(TAG_INIZIO_LI)){

                    // Attributes are read by name here; a missing or non-numeric id leaves the
                    // page at 0 instead of failing.
                    isInLi=true;

                    String val1 = attributes.getValue(TAG_VAL);
                    String page = attributes.getValue(TAG_ID);
                       int page2=0;
                    try{
                        page2 = Integer.parseInt(page);
                    }catch(NumberFormatException e){}
                    // A section for this li alone, covering its own entry and any vals/ids
                    // entries; it is added to arraySection when the li closes.
                    tocLi = new TOCSection();
                    tocLi.title=val1;
                    tocLi.tipoTOcItem=CMEnumerativi.tipoTocItemLi;
                    tocLi.indexInVector2 = titoloPagina.size();


                    TOCItem ti = new TOCItem(val1, page2);
                    ti.tipoTOcItem=CMEnumerativi.tipoTocItemLi;
                    titoloPagina.add(ti);



                    String valS = attributes.getValue(TAG_VALS);
                    String pageS = attributes.getValue(TAG_IDS);

                    if (!CMUtils.isNullOrEmpty(valS) && !CMUtils.isNullOrEmpty(pageS)){
                        String[] arrayPagine = pageS.split(stringSeparatore);
                        String[] arrayIndice = valS.split(stringSeparatore);

                        String tempSwap[]=null;

                        if (arrayIndice != null && arrayPagine != null) {
                            if (arrayIndice.length == arrayPagine.length) {

                                // when the ids are not numeric the two lists are inverted
                                try {
                                    // Only the first id is tested: with vals "3,7" and ids "A,B",
                                    // "A" fails to parse, so the titles become A,B and the pages
                                    // 3,7.
                                    Integer.parseInt(arrayPagine[0]);

                                } catch (NumberFormatException e) {
                                    tempSwap=arrayIndice;
                                    arrayIndice=arrayPagine;
                                    arrayPagine = tempSwap;//assegnamo il contrario

                                }
                                // After any swap, every page string must parse, or
                                // NumberFormatException escapes startElement and aborts the parse.
                                for ( int k = 0 ; k < arrayIndice.length ; k++ ) {
                                    TOCItem ti1 = new TOCItem(arrayIndice[k], Integer.parseInt(arrayPagine[k]));
                                    titoloPagina.add(ti1);

                                }
                            }
                        }
                    }
                }else if ( isInLink||nomeTag.equals(TAG_INIZIO_PAGE)){
                    paginaCorrente++;

                }else if (isInLink||nomeTag.equals(TAG_ID_LINK)) {

                    isInLink = true;
                    // Unlike the pull parser, link attributes are read by name, so their order in
                    // the file does not matter.
                    int xval = Integer.parseInt(attributes.getValue("x"));
                    int yval = Integer.parseInt(attributes.getValue("y"));
                    int wval = Integer.parseInt(attributes.getValue("w"));
                    int hval = Integer.parseInt(attributes.getValue("h"));

                    // The name is filled in by characters(); the page is the current page index.
                    tiCodiceCorrente = new TOCItemCodice("", paginaCorrente);
                    tiCodiceCorrente.boundsInPage = new RectF(xval, yval, wval + xval, hval + yval);
                    codicePagina.add(tiCodiceCorrente);
                }else if (nomeTag.equals(TAG_PAGINE_TOLTE)){

                    isInPagineTolte=true;
                }


            }


            // Closing the root builds the document from the collected lists with the caller's
            // idDoc; System.gc is only a hint to the VM.
            public void endElement(String uri, String localName,
                                   String qName) throws SAXException {


                String nomeTag = qName;
                if ( nomeTag.equals(TAG_INIZIO_FLIPPINGBOOK)) {


                    titoloPagina.trimToSize();
                    codicePagina.trimToSize();

                    arraySection.trimToSize();

                    CMDocumentReference doc=null;
                    doc = new CMDocumentReference(titoloPagina, codicePagina, 0, idDoc);
                    doc.tocSectioned=arraySection;
                    doc.pagineTolte=pagineTolte;
                    long time2 = System.currentTimeMillis();
                    long time3 = time2-time1;

                    Log.d("tempo" + time1, "uguale a" + time3);

                    System.gc();
                    docReturn = doc;

                }else if ( isInList && nomeTag.equals(TAG_INIZIO_LIST))  {
                    isInList=false;
                    tiS.numItem=titoloPagina.size() - tiS.indexInVector2;
                    tiS=null;

                } else if ( isInList && nomeTag.equals(TAG_INIZIO_LI))  {
                    isInLi=false;
                    tocLi.numItem=titoloPagina.size() - tocLi.indexInVector2;
                    arraySection.add(tocLi );

                }else if (nomeTag.equals(TAG_ID_LINK)) {
                    isInLink = false;

                } else  if (nomeTag.equals(TAG_PAGINE_TOLTE)) {

                    isInPagineTolte=false;
                }
            }

            // Text inside an open link becomes that link's name; text inside pagineTolte is parsed
            // as the count.
            public void characters(char ch[], int start, int length) throws SAXException {
                if ( isInLink ) {
                    String codice = new String(ch, start, length);
                    tiCodiceCorrente.name = codice;
                } else if ( isInPagineTolte ) {
                    String s = new String(ch, start, length);
                    pagineTolte = Integer.parseInt(s);
                }


            }


        };

        saxParser .parse(new File(xmlDoc), handler );
       return null;
    }


    //*****************DOM
    public static CMDocumentReference getDocReferenceFromXmlDOM(String xmlDoc) {


        //Get the DOM Builder Factory
        try {

            File file = new File(xmlDoc);

            FileInputStream fileInputStream = new FileInputStream(file);
            // Namespaces and validation are turned off both on the factory and through the SAX
            // feature flags, so element names match as written.
            DocumentBuilderFactory fac = DocumentBuilderFactory.newInstance();
            fac.setNamespaceAware(false);
            fac.setValidating(false);
            fac.setFeature("http://xml.org/sax/features/namespaces", false);
            fac.setFeature("http://xml.org/sax/features/validation", false);

            //Get the DOM Builder
            DocumentBuilder builder = fac.newDocumentBuilder();

            //Load and Parse the XML document
            //document contains the complete XML as a Tree.

            Document theDocument = builder.parse(file);
            // No id is read from the file, so both the reference's id and idCatalogo end up null.
            String idDoc = null;
            int offSetCodicePagina = 0;
            int pagineTolte = 0;

            XPath xpath = XPathFactory.newInstance().newXPath();



            //******************INIZIO



            Node containerNode  = (Node) xpath.evaluate( ROOT_INDEX_TOC, theDocument, XPathConstants.NODE);
            // The children include whitespace text nodes, which is why the loop below keeps only
            // element nodes.
            NodeList results = containerNode.getChildNodes();



            // Sized from the child count, which includes text nodes, so it is an upper bound on
            // the sections.
            ArrayList < TOCItem > titoloPagina = new ArrayList < TOCItem > (results.getLength() );
            String stringSeparatore=",";
            ArrayList < TOCSection >arraySection = new ArrayList < TOCSection >(results.getLength());
            for ( int i = 0 ; i < results.getLength(); i++ ) {

                Node c = results.item(i);
                if (c.getNodeType() == Node.ELEMENT_NODE) {

                    // Each element child is both a section and its first entry; getAttribute
                    // returns an empty string for a missing id, which Integer.parseInt rejects
                    // with an uncaught NumberFormatException.
                    Element node =  (Element) c;
                    String val1 = node.getAttribute(TAG_VAL);
                    TOCSection tiS = new TOCSection();
                    tiS.title=val1;
                    tiS.indexInVector2 = titoloPagina.size();

                    val1 = node.getAttribute(TAG_VAL);
                    String page = node.getAttribute(TAG_ID);
                    TOCItem ti = new TOCItem(val1, Integer.parseInt(page));
                    titoloPagina.add(ti);

                    String valS = node.getAttribute(TAG_VALS);
                    String pageS = node.getAttribute(TAG_IDS);

                    if (!CMUtils.isNullOrEmpty(valS) && !CMUtils.isNullOrEmpty(pageS)){
                        String[] arrayPagine = pageS.split(stringSeparatore);
                        String[] arrayIndice = valS.split(stringSeparatore);

                        if (arrayIndice != null && arrayPagine != null) {
                            if (arrayIndice.length == arrayPagine.length) {
                                for ( int k = 0 ; k < arrayIndice.length ; k++ ) {
                                    TOCItem ti1 = new TOCItem(arrayIndice[k], Integer.parseInt(arrayPagine[k]));
                                    titoloPagina.add(ti1);
                                }
                            }
                        }
                    }
                    // E.g. a section starting at index 2 with two vals/ids pairs ends with the
                    // list at 5, giving numItem 3.
                    tiS.numItem=titoloPagina.size() - tiS.indexInVector2;
                    arraySection.add(tiS);
                }
            }



            containerNode  = (Node) xpath.evaluate( TAG_ID_PAG_PAG, theDocument, XPathConstants.NODE);
            NodeList resultsCodicePagina = containerNode.getChildNodes();
            ArrayList < TOCItemCodice > codicePagina = new ArrayList < TOCItemCodice >(resultsCodicePagina.getLength());


            NodeList listanodi2 =  null;


            // numPagina counts the page elements among the children of pages and is stored as the
            // link's page.
            int numPagina = 0;
            // The outer loop walks the children of the pages element; the inner loop walks each
            // child's own children looking for links.
            for ( int i = 0; i < resultsCodicePagina.getLength(); i++ ) {

                listanodi2 = resultsCodicePagina.item(i).getChildNodes();
                for ( int j = 0; j < listanodi2.getLength(); j++ ) {




                    Node nodePage =  listanodi2.item(j);
                    NodeList nodiArea = nodePage.getChildNodes();

                    // A child counts as a link only if it is an element with at least one child
                    // node; that first child's value becomes the code name.
                    if (nodePage.getNodeType() == Node.ELEMENT_NODE && nodiArea.getLength() > 0 ) {
                        Element node =  (Element) nodePage;
                        int xval = Integer.parseInt(node.getAttribute(TAG_X));
                        int yval = Integer.parseInt(node.getAttribute(TAG_Y));
                        int wval = Integer.parseInt(node.getAttribute(TAG_W));
                        int hval = Integer.parseInt(node.getAttribute(TAG_H));



                        // For a text node getNodeValue returns its text; for an element it returns
                        // null.
                        String nomeCod= nodiArea.item(0).getNodeValue();

                        TOCItemCodice ti = new TOCItemCodice(nomeCod ,numPagina);

                        ti.boundsInPage =new RectF( xval , yval , xval + wval , yval + hval ) ;

                        codicePagina.add(ti);
                    }


                }

                // numPagina advances only after element children, so the first page's links get 0
                // and whitespace between pages does not shift the numbering.
                if (resultsCodicePagina.item(i).getNodeType() == Node.ELEMENT_NODE)
                    numPagina++;
            }
            //******************FINE


            NodeList resultsPagePagineTolte = null;

            // Returns null when the document has no such element, which leaves pagineTolte at 0.
            Node  pagineTolteResult = (Node) xpath.evaluate( TAG_PAGINE_TOLTE, theDocument, XPathConstants.NODE);
            resultsPagePagineTolte = pagineTolteResult == null ? null : pagineTolteResult.getChildNodes();

            // Read only when the element is there and holds exactly one child, its text.
            if (resultsPagePagineTolte != null && resultsPagePagineTolte.getLength()==1){
                pagineTolte = Integer.parseInt(resultsPagePagineTolte.item(0).getNodeValue());
            }


            CMDocumentReference reference =  new CMDocumentReference( titoloPagina,codicePagina,offSetCodicePagina, idDoc);
            reference.tocSectioned=arraySection;
            reference.pagineTolte=pagineTolte;

        reference.idCatalogo=idDoc;


            fileInputStream.close();
            System.gc();
            return reference;
        } catch (SAXException e) {

            // Parse, I/O, configuration and XPath failures are reported through
            // CMUtils.URLCacheAlertWithMessage, and the method then returns null; runtime
            // exceptions such as NumberFormatException are not caught here.
            CMUtils.URLCacheAlertWithMessage( e.toString() , null );

        } catch (IOException e) {
            CMUtils.URLCacheAlertWithMessage( e.toString() , null );

        } catch (ParserConfigurationException e) {
            CMUtils.URLCacheAlertWithMessage( e.toString() , null );

        } catch (FactoryConfigurationError e) {
            CMUtils.URLCacheAlertWithMessage( e.toString() , null );

        } catch (XPathExpressionException e) {
            CMUtils.URLCacheAlertWithMessage( e.toString() , null );

        }
        return null;
    }



    //************************THUMBNAIL

    public static  HashMap<String, String>getThumbnailPageToDesription(String xmlfileLoc) throws ParserConfigurationException, SAXException, IOException {



        // Cleared first, so a parse whose root never closes with the expected name returns null
        // instead of an earlier map.
        if(thumbrereturn!=null){
            thumbrereturn=null;
        }
        SAXParserFactory factory = SAXParserFactory.newInstance();

        SAXParser saxParser = factory.newSAXParser();




        DefaultHandler handler = new DefaultHandler () {
            HashMap<String, String> pageToDes=null;
            long time1=System.currentTimeMillis();
            String stringSeparatore=",";


            public void startElement(String uri, String localName, String nomeTag, Attributes attributes) throws SAXException {



                // Attributes are read by position, with 0 as the comma-separated pages and 1 as
                // the descriptions; a map is built only when both split into equal counts, e.g.
                // "1,2" and "Cover,Intro" give {1=Cover, 2=Intro}.
                if (nomeTag.equals("index")){

                    String valS = attributes.getValue(1);

                    String pageS = attributes.getValue(0);
                    if (!CMUtils.isNullOrEmpty(valS) && !CMUtils.isNullOrEmpty(pageS)){
                        String[] arrayPagine = pageS.split(stringSeparatore);
                        String[] arrayIndice = valS.split(stringSeparatore);

                        if (arrayIndice != null && arrayPagine != null) {
                            if (arrayIndice.length == arrayPagine.length) {
                                // Each matching index element starts a fresh map, so only the last
                                // one survives; a page repeated within it keeps its last
                                // description.
                                pageToDes = new HashMap<String, String>();
                                for ( int k = 0 ; k < arrayIndice.length ; k++ ) {
                                    pageToDes.put(arrayPagine[k], arrayIndice[k]);
                                }
                            }
                        }
                    }
                }


            }

            public void characters(char ch[], int start, int length) throws SAXException {
            }

            public void endElement(String uri, String localName,
                                   String qName) throws SAXException {


                String nomeTag = qName;
                if ( (nomeTag.equals(TAG_INIZIO_FLIPPINGBOOK))) {

                    // Publishes the map at root close; it stays null if no usable index element
                    // was seen.
                    thumbrereturn=pageToDes;

                }
            }

        };

        saxParser .parse(new File(xmlfileLoc), handler );
        // parse() is synchronous, so by this point the handler has already written the field.
        return thumbrereturn;

        }


}
