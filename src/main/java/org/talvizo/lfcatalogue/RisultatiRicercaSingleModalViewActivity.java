package org.talvizo.lfcatalogue;

public class RisultatiRicercaSingleModalViewActivity extends RisultatiRicercaActivity {
}
