/*
 * Lets the user pick a barcode format and, for QR codes, a content type, then collects and checks
 * the text to encode and opens DisplayCodeActivity with it. Tapping a type row starts a selection
 * activity for a result, and onActivityResult passes the chosen type to setupInput or
 * setupQrInput. Those two methods show the matching fields, set length limits and allowed
 * characters on the shared text input, and store codeType, qrCodeType and hintText, which onClick
 * reads when generate is pressed. Plain text goes through showResult, which may show an
 * interstitial ad first; contact data goes straight to the display screen.
 */
package com.ralvilix.scanner.generatecode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.BaseKeyListener;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ralvilix.scanner.R;
import com.ralvilix.scanner.generatecode.ExtraKeys.QrContentType;
import com.ralvilix.scanner.utility.UiHelper;

import java.util.regex.Pattern;

public class GenerateCodeFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * upperLetters and digits are joined into the allowed-character strings given to
     * DigitsKeyListener in setupInput and setupQrInput.
     */
    String upperLetters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    String lowerLetters = "abcdefghijklmnopqrstuvdxyz";
    String digits = "0123456789";
    private LinearLayout contactLayout, codeTypeLayout, qrCodeTypeLayout;
    private TextInputLayout otherInputLayout;
    private EditText otherInput, nameInput, titleInput, organizationInput, phoneInput, emailInput, addressInput, webInput;
    private TextView codeTypeText, qrCodeTypeText;
    private Button generateButton;
    private UiHelper utils;
    private InterstitialAd interstitialAd;
    private AdRequest adRequest;

    /**
     * Request codes that onActivityResult uses to tell a code-type pick from a QR-content-type
     * pick.
     */
    private final int REQUEST_CODE_CODE_TYPE = 101;
    private final int REQUEST_CODE_QR_TYPE = 102;

    /**
     * An empty string means nothing has been chosen yet, and onClick checks for that before
     * generating; hintText also supplies the field name in the blank-input error.
     */
    private String codeType = "", qrCodeType = "", hintText = "";

    public GenerateCodeFragment() {
    }

    /**
     * Must run before any click or result arrives, because onClick, setupInput and showResult use
     * the views, helper and ad assigned here. The first ad is requested now so it may already be
     * loaded by the first generate.
     */
    private void initViews(View view) {
        utils = new UiHelper(getActivity());
        otherInputLayout = (TextInputLayout) view.findViewById(R.id.ilOther);
        otherInput = (EditText) otherInputLayout.findViewById(R.id.etOther);
        contactLayout = (LinearLayout) view.findViewById(R.id.llContact);
        codeTypeLayout = (LinearLayout) view.findViewById(R.id.llCodeType);
        qrCodeTypeLayout = (LinearLayout) view.findViewById(R.id.llQRCodeType);
        generateButton = (Button) view.findViewById(R.id.btnGenerate);
        codeTypeText = (TextView) view.findViewById(R.id.tvCodeType);
        qrCodeTypeText = (TextView) view.findViewById(R.id.tvQrCodeType);
        nameInput = (EditText) view.findViewById(R.id.etName);
        titleInput = (EditText) view.findViewById(R.id.etTitle);
        organizationInput = (EditText) view.findViewById(R.id.etOrganization);
        phoneInput = (EditText) view.findViewById(R.id.etPhone);
        emailInput = (EditText) view.findViewById(R.id.etEmail);
        addressInput = (EditText) view.findViewById(R.id.etAddress);
        webInput = (EditText) view.findViewById(R.id.etWeb);
        generateButton.setOnClickListener(this);
        codeTypeLayout.setOnClickListener(this);
        qrCodeTypeLayout.setOnClickListener(this);
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getResources().getString(R.string.add_init_id));
        adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Resets the shared text input, then applies the rules for the chosen format. The reset comes
     * first so that limits from an earlier choice do not carry over; for example, after EAN-8, a
     * later switch to Code 128 would otherwise still cap input at 8 digits.
     */
    private void setupInput(String type, String text) {
        otherInput.setError(null);
        codeTypeText.setText(text);
        this.codeType = type;
        contactLayout.setVisibility(View.GONE);
        qrCodeTypeLayout.setVisibility(View.GONE);

        // The old text is cleared because it may break the new format's rules, such as letters
        // left behind when switching to a digits-only format.
        otherInput.setVisibility(View.GONE);
        otherInput.setText("");
        //remove digit filter
        otherInput.setFilters(new InputFilter[]{});
        otherInput.setKeyListener(new BaseKeyListener() {
            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_TEXT;
            }
        });


        // QR only reveals the content-type picker; the text field stays hidden until setupQrInput
        // handles a content type.
        if (BarcodeFormat.QR_CODE.toString().equals(type)) {
            qrCodeTypeLayout.setVisibility(View.VISIBLE);
        } else if (BarcodeFormat.CODE_39.toString().equals(type) || BarcodeFormat.PDF_417.toString().equals(type) || BarcodeFormat.CODABAR.toString().equals(type) || BarcodeFormat.DATA_MATRIX.toString().equals(type) || BarcodeFormat.AZTEC.toString().equals(type) || BarcodeFormat.CODE_128.toString().equals(type)) {


            // Code 39 input is capped at 43 characters and limited to upper-case letters, digits
            // and the symbols "-. $/+%*"; the other formats in this branch accept any text.
            if (BarcodeFormat.CODE_39.toString().equals(type)) {
                //set upper-case and symbol only digit filter
                InputFilter[] fArray = new InputFilter[1];
                fArray[0] = new InputFilter.LengthFilter(43);
                otherInput.setFilters(fArray);
                otherInput.setKeyListener(DigitsKeyListener.getInstance(upperLetters + digits + "-. $/+%*"));
            }
            // The hint is the chosen title plus " Text"; a title of "Aztec" gives "Aztec Text",
            // and onClick later reports "Aztec Text can not be blank".
            hintText = text + " Text";
            otherInput.setVisibility(View.VISIBLE);
            otherInputLayout.setHint(hintText);
        } else if (BarcodeFormat.ITF.toString().equals(type) || BarcodeFormat.EAN_8.toString().equals(type) || BarcodeFormat.EAN_13.toString().equals(type) || BarcodeFormat.UPC_A.toString().equals(type)) {
            //set only digit filter
            if (BarcodeFormat.EAN_8.toString().equals(type)) {
                InputFilter[] fArray = new InputFilter[1];
                fArray[0] = new InputFilter.LengthFilter(8);
                otherInput.setFilters(fArray);
            } else if (BarcodeFormat.EAN_13.toString().equals(type)) {
                InputFilter[] fArray = new InputFilter[1];
                fArray[0] = new InputFilter.LengthFilter(13);
                otherInput.setFilters(fArray);
            } else if (BarcodeFormat.UPC_A.toString().equals(type)) {
                InputFilter[] fArray = new InputFilter[1];
                fArray[0] = new InputFilter.LengthFilter(12);
                otherInput.setFilters(fArray);

            } else if (BarcodeFormat.ITF.toString().equals(type)) {
                InputFilter[] fArray = new InputFilter[1];
                fArray[0] = new InputFilter.LengthFilter(40);
                otherInput.setFilters(fArray);
            }
            otherInput.setKeyListener(DigitsKeyListener.getInstance(digits));
            hintText = text + " Digits";
            otherInput.setVisibility(View.VISIBLE);
            otherInputLayout.setHint(hintText);
        }

    }

    /**
     * Runs only after QR was chosen, and setupInput already cleared the length filters for QR, so
     * only the key listener is reset here. The text is not cleared, so input typed under one
     * content type stays when another is picked.
     */
    private void setupQrInput(String type) {
        otherInput.setError(null);
        contactLayout.setVisibility(View.GONE);

        otherInput.setVisibility(View.GONE);
        // drop a digits-only listener left over from the phone type
        otherInput.setKeyListener(new BaseKeyListener() {
            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_TEXT;
            }
        });
        // Stored before the branches, so onClick sees the new content type even when the branch
        // returns early.
        qrCodeType = type;
        contactLayout.setVisibility(View.GONE);
        if (type.equals(QrContentType.text)) {
            hintText = "QR-Code Text";
            otherInput.setVisibility(View.VISIBLE);
        } else if (type.equals(QrContentType.email)) {
            hintText = "Email";
            otherInput.setVisibility(View.VISIBLE);
        } else if (type.equals(QrContentType.phone)) {
            hintText = "Phone Number";
            otherInput.setVisibility(View.VISIBLE);
            // Phone numbers accept only digits and '+', which allows an international prefix.
            otherInput.setKeyListener(DigitsKeyListener.getInstance(digits + "+"));
        } else if (type.equals(QrContentType.sms)) {
            hintText = "SMS";
            otherInput.setVisibility(View.VISIBLE);
        } else if (type.equals(QrContentType.url)) {
            hintText = "URL";
            otherInput.setVisibility(View.VISIBLE);
        } else if (type.equals(QrContentType.location)) {
            hintText = "Location";
            otherInput.setVisibility(View.VISIBLE);
        } else {
            // Contact switches to the multi-field form. Any other unmatched type shows no field
            // and keeps the previous hint.
            if (type.equals(QrContentType.contact)) {
                contactLayout.setVisibility(View.VISIBLE);
            }
            return;
        }
        // Skipped for contact and unknown types because of the early return, so the floating hint
        // only changes when the single text field is used.
        otherInputLayout.setHint(hintText);

    }

    /**
     * Opens the display screen with the text, after an interstitial ad when one can be shown. The
     * listener is replaced on every call, so the closing ad always carries the text from the
     * latest call. Without a network or a loaded ad, the screen opens at once.
     */
    private void showResult(final String text) {
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(adRequest);
                Intent intent = new Intent(getActivity(), DisplayCodeActivity.class);
                intent.putExtra("type", codeType);
                intent.putExtra("QrCodeType", qrCodeType);
                intent.putExtra("text", text);
                startActivity(intent);
            }
        });
        // Loading a new ad right after show means the next generate can show an ad again;
        // onAdClosed requests one too.
        if (isNetworkAvailable() && interstitialAd.isLoaded()) {
            interstitialAd.show();
            interstitialAd.loadAd(adRequest);
        } else {
            Intent intent = new Intent(getActivity(), DisplayCodeActivity.class);
            intent.putExtra("type", codeType);
            intent.putExtra("QrCodeType", qrCodeType);
            intent.putExtra("text", text);
            startActivity(intent);
        }
    }

    /**
     * Returns true only when there is an active network that reports both available and connected;
     * a missing active network gives false rather than an error.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable()
                && cm.getActiveNetworkInfo().isConnected();
    }

    public boolean isValidEmail(String str) {
        return Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$").matcher(str).matches();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_CODE_TYPE) {
            setupInput(data.getExtras().getString("type"), data.getExtras().getString("text"));
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_QR_TYPE) {
            // The label shows the picked title, and setupQrInput then configures the inputs from
            // the type code.
            qrCodeTypeText.setText(data.getExtras().getString("text"));
            setupQrInput(data.getExtras().getString("type"));
        }

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onClick(View v) {
        utils.hideKeyboard();
        if (v == codeTypeLayout) {
            Intent intent = new Intent(getActivity(), SelectCodeTypeActivity.class);
            startActivityForResult(intent, REQUEST_CODE_CODE_TYPE);
        } else if (v == qrCodeTypeLayout) {
            Intent intent = new Intent(getActivity(), SelectQRCodeTypeActivity.class);
            startActivityForResult(intent, REQUEST_CODE_QR_TYPE);
        } else if (v == generateButton) {
            Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
            if (codeType.equals("")) {
                Toast.makeText(getActivity(), "Select code type", Toast.LENGTH_SHORT).show();
            } else if (BarcodeFormat.QR_CODE.toString().equals(codeType) && qrCodeType.equals("")) {
                Toast.makeText(getActivity(), "Select Qr-code type", Toast.LENGTH_SHORT).show();
            } else if (BarcodeFormat.QR_CODE.toString().equals(codeType) && qrCodeType.equals(QrContentType.contact)) {
                if (nameInput.getText().toString().equals("")) {
                    nameInput.requestFocus();
                    nameInput.setError("Name can not be blank");
                    nameInput.startAnimation(shake);
                } else if (emailInput.getText().toString().equals("") || isValidEmail(emailInput.getText().toString().trim())) {
                    String name = nameInput.getText().toString().trim();
                    if (!titleInput.getText().toString().equals("")) {
                        name += "\n" + titleInput.getText().toString();
                    }
                    if (!organizationInput.getText().toString().equals("")) {
                        name += "\n" + organizationInput.getText().toString();
                    }
                    Intent intent = new Intent(getActivity(), DisplayCodeActivity.class);
                    intent.putExtra("type", codeType);
                    intent.putExtra("QrCodeType", qrCodeType);
                    intent.putExtra("text", hintText);
                    intent.putExtra("name", name);
                    intent.putExtra("email", emailInput.getText().toString().trim());
                    intent.putExtra("web", webInput.getText().toString().trim());
                    intent.putExtra("phone", phoneInput.getText().toString().trim());
                    intent.putExtra("address", addressInput.getText().toString().trim());
                    startActivity(intent);
                } else {
                    emailInput.requestFocus();
                    emailInput.setError("Enter valid email");
                    emailInput.startAnimation(shake);
                }
            } else if (otherInput.getText().toString().equals("")) {
                otherInput.requestFocus();
                otherInput.setError(hintText + " can not be blank");
                otherInput.startAnimation(shake);
            } else if (BarcodeFormat.QR_CODE.toString().equals(codeType) && QrContentType.email.equals(qrCodeType) && !otherInput.getText().toString().equals("")) {
                if (isValidEmail(otherInput.getText().toString().trim())) {
                    showResult(otherInput.getText().toString());
                } else {
                    otherInput.requestFocus();
                    otherInput.setError("Enter valid email");
                    otherInput.startAnimation(shake);
                }
            } else {
                showResult(otherInput.getText().toString());
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_code, container, false);
        initViews(v);
        return v;
    }

}
