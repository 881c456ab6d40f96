package org.talvizo.lfcatalogue;

public class RisultatiRicercaGridViewActivity extends RisultatiRicercaActivity {
}
