/*
 * Lets the user enter a user name and password and pick a company and a catalogue language. It
 * keeps these in the shared static fields of CMUtils and in the private "lfsettings" preferences,
 * and returns RESULT_OK once the login button is pressed with a language allowed for the chosen
 * company. A ViewFlipper holds three pages (login, language, company), and switchLayoutStateTo
 * slides between them. Radio groups and, in layouts that have them, spinners update CMUtils; the
 * change is then persisted through SavePref and the catalogue checkbox is refreshed by
 * aggiornaPolitcaLFCat.
 */
package org.talvizo.lfcatalogue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.rennodex.multiligua.CMLocalizedString;
import org.rennodex.protocollo.CMUtils;

public class ModaleLogin extends Activity
{
    ModaleLoginDelegate delegate;
    private TextView labelPass;
    private TextView labelUTenteTextView;
    Spinner spinnerLingua;
    Spinner spinnerAzienda;
	private ViewFlipper mFlipper;
	/**
	 * Index of the page shown by mFlipper: 0 login form, 1 language list, 2 company list. Only
	 * switchLayoutStateTo changes it, which keeps it in step with the flipper.
	 */
	private int mCurrentLayoutState;
    RadioButton radioButtonDe;
    RadioButton radioButtonFr;
    RadioButton radioButtonNl;
    RadioButton radioButtonIt;
    RadioButton radioButtonEs;
    RadioGroup radioLingua;
    RadioGroup radioAzienda;
    private Button bIndietro;
    private TextView title;
    /**
     * Checkbox for showing the other company's catalogues. Its alpha also acts as its visibility,
     * and SavePref reads that alpha.
     */
    CheckBox labelEPGC;
    
    
    /**
     * Hides the soft keyboard using the window of whatever view currently has focus in the given
     * activity.
     */
    public static void hideSoftKeyboard(Activity activity ) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before setContentView, which Android enforces once
        // content has been set.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Full-screen is applied only when CMUtils reports app type 3.
        if (CMUtils.getTipoApp() == 3) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        
        setContentView(R.layout.mainconfig);
        
        bIndietro = ((Button)findViewById(R.id.bLoginBack));
        labelPass = (TextView)findViewById(R.id.labelPassword);
        labelUTenteTextView = (TextView)findViewById(R.id.labelLogin);
        labelPass.setText(CMLocalizedString.get("Password", this));
        labelUTenteTextView.setText(CMLocalizedString.get("Utente", this));
        bIndietro.setText("   " + CMLocalizedString.get("Indietro", this) + "   ");
        
       try
       {
            // The back button starts invisible because the login page is shown first;
            // switchLayoutStateTo reveals it on the other pages. Any exception here is ignored so
            // setup continues.
            bIndietro.setAlpha( 0F);
       }
       catch (Exception e)
       {
           
       }
        
        
        bIndietro.setOnClickListener(new View.OnClickListener()
        {
                public void onClick(View v)
                {                        
                    switchLayoutStateTo(0);
                }
        });
        
        title = (TextView)findViewById(R.id.bLoginTitle);
        title.setText(CMLocalizedString.get("Login", this));
        
        // Loads the stored settings into CMUtils before its user, password, company and language
        // fields are read below.
        CMUtils.loadPreference(this);

        mFlipper = (ViewFlipper)findViewById(R.id.view_flipper);
        mCurrentLayoutState = 0;
        
        final EditText tbLogin = (EditText)findViewById(R.id.tbLogin);
        final EditText tbPass = (EditText)findViewById(R.id.tbPassword);
        labelEPGC = (CheckBox)findViewById(R.id.cbVisualizzaTuttiCataloghi);
        
        tbLogin.setText(CMUtils.choosenUser);
        tbPass.setText(CMUtils.passwd);
        
        final Button bLogin = (Button)findViewById(R.id.bLogin);
        bLogin.setOnClickListener(new View.OnClickListener()
        {
                public void onClick(View v)
                {
                	    // Login is accepted only when the language suits the company. For example,
                	    // company 1 with "it" fails, shows the alert and keeps the screen open.
                	    if (CheckCoerenzaDatiLingua())
                        {
                            hideSoftKeyboard(ModaleLogin.this);
                            // Settings are saved before RESULT_OK and finish, so the caller finds
                            // them already stored.
                            SavePref();
                            setResult(RESULT_OK);
                            finish();
                        }
                	    else {
                	        CMUtils.URLCacheAlertWithMessage(CMLocalizedString.get("lingua non supportata per l'azienda selezionata"), ModaleLogin.this);
                	    }
                }
        });
        
        final Button bazienda = (Button)findViewById(R.id.bAzienda);
        bazienda.setOnClickListener(new View.OnClickListener()
        {
                public void onClick(View v)
                {   
                    // The keyboard is hidden before sliding to page 2, the company list.
                    HideKeyboard(tbLogin);
                    switchLayoutStateTo(2);
                }
        });
        
        final Button blingua = (Button)findViewById(R.id.bLingua);
        blingua.setOnClickListener(new View.OnClickListener()
        {
                public void onClick(View v)
                {
                    HideKeyboard(tbLogin);                        
                    switchLayoutStateTo(1);
                }
        });
        
        // The info view opens the credits screen on top of this one without finishing it.
        View img = findViewById(R.id.bLoginInfo);
        img.setOnClickListener(new View.OnClickListener()
        {
                public void onClick(View v)
                {                        
                    HideKeyboard(tbLogin);       
                    Intent i=new Intent(ModaleLogin.this, CreditsActivity.class);
		            startActivity(i);
                }
        });
        
        // The company group is looked up inside ImpostaTestoBottoni, which also sets all localized
        // texts; it is then kept in the field.
        radioAzienda = ImpostaTestoBottoni(bLogin, bazienda, blingua);
        RadioGroup radioLingua = ((RadioGroup)this.findViewById(R.id.radioLingua));
      
        // The child order in the language group is fixed: 0 Italian, 1 English, 2 German, 3
        // Spanish, 4 French, 5 Dutch. The CMUtils index helpers used below map to these positions.
        radioButtonIt = (RadioButton)radioLingua.getChildAt(0);
        radioButtonIt.setText(CMLocalizedString.get("Italiano"));
        RadioButton radioButtonEn;
        radioButtonEs =(RadioButton)radioLingua.getChildAt(3);
        radioButtonEs.setText(CMLocalizedString.get("Español"));

        radioButtonFr = (RadioButton)radioLingua.getChildAt(4);
        radioButtonFr.setText(CMLocalizedString.get("Français"));
        radioButtonDe = (RadioButton)radioLingua.getChildAt(2);
        radioButtonDe.setText(CMLocalizedString.get("Deutsch"));
        radioButtonEn = (RadioButton)radioLingua.getChildAt(1);
        radioButtonEn.setText(CMLocalizedString.get("English"));
        
        radioButtonNl = (RadioButton)radioLingua.getChildAt(5);
        radioButtonNl.setText(CMLocalizedString.get("Dutch"));
        
        // Language visibility is set for the stored company before any button is checked.
        SetLingueAttive();
        // The stored company value is used directly as a child index of the company group, so it
        // has to lie in 0..3, the four radios labelled in ImpostaTestoBottoni.
        RadioButton rbr = (RadioButton) radioAzienda.getChildAt(CMUtils.choosenAzienda);
        rbr.setChecked(true);
        rbr = ((RadioButton)radioLingua.getChildAt(CMUtils.GetLinguaFromId(CMUtils.choosenLFLanguage)));
        rbr.setChecked(true);
        labelEPGC.setChecked(CMUtils.viewOtherCatalog);
        // Checking a company persists it and refreshes the catalogue checkbox; texts are not
        // relabelled on this path.
        radioAzienda.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			public void onCheckedChanged(RadioGroup group, int checkedId) {
			   	SavePref();
			   	aggiornaPolitcaLFCat();
			}
		});
        radioLingua.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The checked id becomes a child position, which CMUtils.GetLinguaFromId turns
				// into the language code stored in CMUtils.
				View rb = group.findViewById(checkedId);
				int idx= group.indexOfChild(rb);			    
			    CMUtils.choosenLFLanguage = CMUtils.GetLinguaFromId(idx);
			    SavePref();
			    // The strings are switched and texts relabelled only after the new language has
			    // been stored and saved.
			    CMLocalizedString.Man(ModaleLogin.this, true);
			    ImpostaTestoBottoni(bLogin, bazienda, blingua);		
			    aggiornaPolitcaLFCat();
			}
		});
        
        // Texts are set once more after the listeners are attached, then the catalogue checkbox
        // and the optional spinners are set up.
        ImpostaTestoBottoni(bLogin, bazienda, blingua);
        aggiornaPolitcaLFCat();
        impostaSpinnerLingua(bLogin, bazienda, blingua, radioLingua);
        impostaSpinnerAzienda(bLogin, bazienda, blingua, radioAzienda);
    }
    
    public void impostaSpinnerLingua(final Button bLogin, final Button bazienda,final Button blingua,final RadioGroup radioLingua){
        // Only some layouts contain this spinner; when findViewById returns null, nothing here
        // runs.
        spinnerLingua=(Spinner)findViewById(R.id.spinnerLingua);
        if (spinnerLingua != null)
        {
        
            // Entries depend on the company. Company 0 gets five, company 1 gets English, German,
            // French, Dutch, and any higher index gets Italian, Spanish, English. The listener
            // below maps positions in the same order.
            ArrayAdapter<String> adapterLingue = new ArrayAdapter<String>(this, R.layout.spinner_item, new String[] {"Italiano","English","Deutsch","Español","Français"});
             if(CMUtils.choosenAzienda == 1){
                    adapterLingue = new ArrayAdapter<String>(this, R.layout.spinner_item, new String[] {"English","Deutsch","Français","Dutch"});        
            }
            if (CMUtils.choosenAzienda > 1)
            {
                adapterLingue = new ArrayAdapter<String>(this, R.layout.spinner_item, new String[] {"Italiano","Español","English"});    
            }
            spinnerLingua.setAdapter(adapterLingue);
  
            spinnerLingua.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions are mapped back to codes per company. For example, company 1 position
                // 3 gives "nl", and company 2 position 1 gives "es".
                if(CMUtils.choosenAzienda == 1){
                    
                    if (position ==0)
                        CMUtils.choosenLFLanguage = "en";
                    else if (position ==1)
                        CMUtils.choosenLFLanguage = "de";
                    else if (position ==2)
                        CMUtils.choosenLFLanguage = "fr";
                    else if(position ==3)
                        CMUtils.choosenLFLanguage = "nl";
                        
                }
                else 
                    if (CMUtils.choosenAzienda == 0)
                   {
                       if (position ==0)
                           CMUtils.choosenLFLanguage = "it";
                       else if (position ==1)
                           CMUtils.choosenLFLanguage = "en";
                       else if (position ==2)
                           CMUtils.choosenLFLanguage = "de";
                       else if (position ==3)
                           CMUtils.choosenLFLanguage = "es";
                       else if (position ==4)
                           CMUtils.choosenLFLanguage = "fr";
                       else if (position ==5)
                           CMUtils.choosenLFLanguage = "nl";
                   }
                    else
                    {
                        if (position ==0)
                            CMUtils.choosenLFLanguage = "it";
                        else if (position ==1)
                            CMUtils.choosenLFLanguage = "es";
                        else if (position ==2)
                            CMUtils.choosenLFLanguage = "en";
                    }
                
                    // As with the radio group, the choice is saved, strings switched, texts
                    // relabelled and the catalogue checkbox refreshed.
                    SavePref();
                    CMLocalizedString.Man(ModaleLogin.this, true);
                    ImpostaTestoBottoni(bLogin, bazienda, blingua);     
                    aggiornaPolitcaLFCat();             
                
                }
            
                public void onNothingSelected(AdapterView<?> parent) {}
            });
        
            // The initial selection is the stored language's position within the current company's
            // list.
            spinnerLingua.setSelection(CMUtils.GetIndexLinguaFromAzienda(CMUtils.choosenLFLanguage, CMUtils.choosenAzienda));
        }
    }
    
    public void impostaSpinnerAzienda(final Button bLogin, final Button bazienda,final Button blingua,final RadioGroup radioAzienda){
        spinnerAzienda=(Spinner)findViewById(R.id.spinnerAzienda);
        if (spinnerAzienda != null)
        {
            
            // Positions match company indexes 0..3, in the same order as the radios in
            // radioSocieta.
            ArrayAdapter<String> adapterAziende = new ArrayAdapter<String>(this, R.layout.spinner_item, new String[] {"LF","EPGC","LF Repuestos HORECA",CMLocalizedString.get("Distributori Spagna")});            
            spinnerAzienda.setAdapter(adapterAziende);
      
            spinnerAzienda.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    
                    // The position becomes the company index. Checking the matching radio also
                    // fires that group's listener when the check actually changes, which saves the
                    // settings.
                    CMUtils.choosenAzienda = position;
                    RadioButton rb = (RadioButton) radioAzienda.getChildAt(CMUtils.choosenAzienda);
                    rb.setChecked(true);
                    CMLocalizedString.Man(ModaleLogin.this, true);
                    ImpostaTestoBottoni(bLogin, bazienda, blingua);       
                    aggiornaPolitcaLFCat();
                    // The language spinner is rebuilt because its entries depend on the company
                    // just chosen.
                    impostaSpinnerLingua(bLogin, bazienda, blingua, radioLingua);
                    
        
                }
            
                public void onNothingSelected(AdapterView<?> parent) {}
            });
        
        
            // Starts on the stored company.
            spinnerAzienda.setSelection(CMUtils.choosenAzienda);
            spinnerAzienda.setEnabled(true);
            
        }
    }
    
    /**
     * First makes all five managed buttons visible, then trims them by company. Company 1 hides
     * Italian and Spanish, any other company hides Dutch, and 2 or 3 also hide German and French.
     * English is left as the layout sets it; company 2, for example, keeps Italian, Spanish and
     * English.
     */
    private void SetLingueAttive(){
        radioButtonNl.setVisibility(View.VISIBLE);
        radioButtonEs.setVisibility(View.VISIBLE);   
        radioButtonDe.setVisibility(View.VISIBLE);
        radioButtonIt.setVisibility(View.VISIBLE);
        radioButtonFr.setVisibility(View.VISIBLE);
        
       if (CMUtils.choosenAzienda != 1)
       {
            radioButtonNl.setVisibility(View.GONE);
       }
       else
       {
           radioButtonEs.setVisibility(View.GONE);   
           radioButtonIt.setVisibility(View.GONE); 
       }
       if ((CMUtils.choosenAzienda == 2)||(CMUtils.choosenAzienda == 3))
       {
            radioButtonDe.setVisibility(View.GONE);
            radioButtonFr.setVisibility(View.GONE);
       }
    }
    /**
     * Returns false when the stored language is not offered for the company. Index 0 or below
     * rejects "nl", 1 rejects "it" and "es", and 2 or above rejects "fr", "de" and "nl". Any other
     * code passes; company 3 with "en", for example, is valid.
     */
    protected boolean CheckCoerenzaDatiLingua()
    {
        boolean valid = true;
        
        if (CMUtils.choosenAzienda <= 0)
        {
            if ("nl".equals(CMUtils.choosenLFLanguage))
                valid = false;
        }
        else
        {
            if (CMUtils.choosenAzienda == 1)
            {
                if ("it".equals(CMUtils.choosenLFLanguage))
                    valid = false;
                
                 if ("es".equals(CMUtils.choosenLFLanguage))
                    valid = false;
            }
            else
            {
                if ("fr".equals(CMUtils.choosenLFLanguage))
                    valid = false;
                    
                if ("de".equals(CMUtils.choosenLFLanguage))
                    valid = false;

                if ("nl".equals(CMUtils.choosenLFLanguage))
                    valid = false;
            }
        } 
        
        
        return valid;
    }
    
    /**
     * Sets every localized button, radio and label text and returns the company group. It runs
     * again after each language change so the shown texts follow the new language, and it expects
     * four company radios at children 0..3.
     */
    private RadioGroup ImpostaTestoBottoni(Button bLogin, Button bazienda, Button blingua)
    {
        bLogin.setText(CMLocalizedString.get("Login", this));
        bazienda.setText(CMLocalizedString.get("Azienda", this));
        blingua.setText(CMLocalizedString.get("Lingua", this));
        
        RadioGroup radioAzienda = (RadioGroup)this.findViewById(R.id.radioSocieta);
        RadioButton rb = (RadioButton) radioAzienda.getChildAt(0);
        rb.setText(CMLocalizedString.get("LF"));  
        rb = (RadioButton) radioAzienda.getChildAt(1);
        rb.setText(CMLocalizedString.get("EPGC"));
        rb = (RadioButton) radioAzienda.getChildAt(2);
        rb.setText(CMLocalizedString.get("LF REPUESTOS HORECA"));
        
        rb = (RadioButton) radioAzienda.getChildAt(3);
        rb.setText(CMLocalizedString.get("Distributori Spagna")); 
        
        bIndietro.setText("   " + CMLocalizedString.get("Indietro", this) + "    ");
        labelPass.setText(CMLocalizedString.get("Password", this));
        labelUTenteTextView.setText(CMLocalizedString.get("Utente", this));
        return radioAzienda;
    }
    
    /**
     * Hides the soft keyboard using the login field's window token rather than the focused view.
     */
    private void HideKeyboard(EditText tbLogin)
    {
        
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(tbLogin.getWindowToken(), 0);
    }
    
    /**
     * Back always slides to the login page and the superclass is not called, so the key does not
     * close this activity.
     */
    public void onBackPressed()
    {
        switchLayoutStateTo(0);
    }
    
    /**
     * Shows the Dutch radio only for company 1 and picks the checkbox label that matches the
     * company.
     */
    void aggiornaPolitcaLFCat(){
    
        if (CMUtils.choosenAzienda != 1)
        {
            RadioButton ra = ((RadioButton)findViewById(R.id.radioOlandese));           
            ra.isChecked();
            ra.setVisibility(android.view.View.GONE);
        }
        else
        {
            labelEPGC.setText(CMLocalizedString.get("Visualizza cataloghi LF", this));
            ((RadioButton)findViewById(R.id.radioOlandese)).setVisibility(View.VISIBLE);
        }
        if (CMUtils.choosenAzienda != 1)
        {
            labelEPGC.setText(CMLocalizedString.get("Visualizza cataloghi EPGC", this));
        }
        
       // The condition keeps the checkbox for non-mini catalogues and for companies other than 2
       // and 3; company 0 also needs French, with case ignored.
       if ((CMUtils.isMiniCatogue != true)&&(CMUtils.choosenAzienda != 2)&&(CMUtils.choosenAzienda != 3)&&((CMUtils.choosenAzienda != 0)||(CMUtils.choosenLFLanguage.equalsIgnoreCase("fr"))))
       {
           labelEPGC.setAlpha(1F);
       }
       else
        labelEPGC.setAlpha(0F);
     
        labelEPGC.setAlpha(0F);
    }
    
    /**
     * Changes the page, then sets the title and back button. Page 0 hides the back button and
     * every other page shows it; pages 0, 1 and 2 each get their own title.
     */
    public void switchLayoutStateTo(int switchTo)
    {
        // Visibility is refreshed for the current company, so a company change is reflected when
        // the language page opens.
        SetLingueAttive();
        // step the flipper one page at a time until the requested page is shown
        while (mCurrentLayoutState != switchTo)
        {
            // Moving back slides the new page in from the left, and moving forward from the right.
            // Going from 2 to 0, for example, runs two previous steps and passes page 1.
            if (mCurrentLayoutState > switchTo)
            {
                mCurrentLayoutState--;
                mFlipper.setInAnimation(inFromLeftAnimation());
                mFlipper.setOutAnimation(outToRightAnimation());
                mFlipper.showPrevious();
            }
            else
            {
                mCurrentLayoutState++;
                mFlipper.setInAnimation(inFromRightAnimation());
                mFlipper.setOutAnimation(outToLeftAnimation());
                mFlipper.showNext();
            }
        }
        
        if (switchTo == 0) {
            title.setText(CMLocalizedString.get("Login", this));
            bIndietro.setAlpha( 0F);
        }
        else
        {
            bIndietro.setAlpha( 1F);
        }
        
        if (switchTo == 1) {
            title.setText(CMLocalizedString.get("Lingua", this));
        }
        
        if (switchTo == 2) {
            title.setText(CMLocalizedString.get("Azienda", this));
        }
    }
    
    protected Animation inFromRightAnimation()
    {
        
        // Offsets are fractions of the parent's size: the view starts one full parent width to the
        // right and ends in place, with no vertical movement.
        Animation inFromRight = new TranslateAnimation(
        Animation.RELATIVE_TO_PARENT,  +1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
        Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
        );
        
        inFromRight.setDuration(500);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        
        
        return inFromRight;

    }
 
    protected Animation outToLeftAnimation()
    {
        
        Animation outtoLeft = new TranslateAnimation(
        Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  -1.0f,
        Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f
        );
        
        // A 500 ms slide that speeds up, the same timing as the other three page animations.
        outtoLeft.setDuration(500);
        outtoLeft.setInterpolator(new AccelerateInterpolator());
        
        
        return outtoLeft;
    }
 
    protected Animation inFromLeftAnimation()
    {
        
        
        // Mirror of inFromRightAnimation: the view starts one parent width to the left.
        Animation inFromLeft = new TranslateAnimation(
        Animation.RELATIVE_TO_PARENT,  -1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
        Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
        );
        
        inFromLeft.setDuration(500);
        inFromLeft.setInterpolator(new AccelerateInterpolator());
        
        
        return inFromLeft;
    }
    protected Animation outToRightAnimation()
    {
        
        // Moves the leaving page one full parent width to the right.
        Animation outtoRight = new TranslateAnimation(
        Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  +1.0f,
        Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f
        );
        
        outtoRight.setDuration(500);
        outtoRight.setInterpolator(new AccelerateInterpolator());
        
        
        return outtoRight;
    }
    
    /**
     * Writes language, user, password, catalogue flag and company to the private "lfsettings"
     * preferences, then reloads them into CMUtils so its static fields match what was stored.
     */
    public void SavePref(){
    	SharedPreferences settings = getSharedPreferences("lfsettings", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        EditText tbLogin = (EditText)findViewById(R.id.tbLogin);
    	EditText tbPass = (EditText)findViewById(R.id.tbPassword); 
    	
    	// Also assigns the language group field, which impostaSpinnerAzienda later passes on to
    	// impostaSpinnerLingua.
    	radioLingua = (RadioGroup)findViewById(R.id.radioLingua);
    	RadioGroup radioAzienda = (RadioGroup)findViewById(R.id.radioSocieta);
        editor.putString(getString(R.string.prefLingua), CMUtils.choosenLFLanguage);
        editor.putString(getString(R.string.prefUtente), tbLogin.getText().toString());
        editor.putString(getString(R.string.prefPasswd), tbPass.getText().toString());
        // The flag is stored true only if the box is checked and currently shown, that is, with
        // alpha above zero.
        editor.putBoolean(getString(R.string.prefMostraTuttiCataloghi),(labelEPGC.isChecked() && (labelEPGC.getAlpha() > 0) ));
        // The company is stored as the checked button's position in radioSocieta, matching the
        // indexes used everywhere else.
        int azi= radioAzienda.indexOfChild(radioAzienda.findViewById(radioAzienda.getCheckedRadioButtonId()));
        editor.putInt(getString(R.string.prefAzienda), azi);
        // commit writes synchronously, so the reload that follows reads the new values.
        editor.commit();
    	
    	CMUtils.loadPreference(this);
    }
    
    @Override
    protected void onStop() {
    	// Saving on stop keeps the typed user and password when the screen is left without logging
    	// in.
    	super.onStop();
    	SavePref();
    }
}
