/*
 * Formats an EditText as money after every edit, reading all the digits in it as cents.
 */
package br.com.teldazo.artf;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Price mask: the digits typed are read as cents and shown as money, "123456" as "R$1,234.56",
 * which produtosconvenios.retirarMascara turns back into "1234.56".
 */
public class MascaraMonetaria implements TextWatcher {

    private final EditText campo;
    /**
     * Locale.US fixes comma grouping and point decimals on any device, and the pattern always
     * keeps two decimals, so "5" shows as "R$0.05".
     */
    private final DecimalFormat formato = new DecimalFormat("R$#,##0.00", new DecimalFormatSymbols(Locale.US));

    public MascaraMonetaria(EditText campo) {
        this.campo = campo;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String digitos = s.toString().replaceAll("[^0-9]", "");
        // "R$1,234.56" plus a typed 7 gives "1234567", then 12345.67, then "R$12,345.67"; with no
        // digits the field is left empty.
        String texto = digitos.equals("") ? "" : formato.format(new BigDecimal(digitos).movePointLeft(2));
        if (!texto.equals(s.toString())) {
            // The watcher is detached because setText would call it again; the cursor goes to the
            // end so new digits append.
            campo.removeTextChangedListener(this);
            campo.setText(texto);
            campo.setSelection(texto.length());
            campo.addTextChangedListener(this);
        }
    }
}
