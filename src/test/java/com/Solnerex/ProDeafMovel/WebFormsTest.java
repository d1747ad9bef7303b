/*
 * Exercises the contact form and the survey against a local WebServicesStandIn, checking both the
 * app's side (toasts, dialogs, fields, a stored preference) and what the server wrote. Before each
 * test a server starts on port 8089 with a new temporary folder as its store, and it is stopped
 * after; tests may stop it early to make requests fail. stored() reads the server's contact.txt
 * and survey.txt back from that folder. waitFor lets the asynchronous HTTP reply arrive before the
 * checks run.
 */
package com.Solnerex.ProDeafMovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.Solnerex.ProDeafMovel.UI.ProDeafFragment;
import com.Solnerex.ProDeafMovel.UI.Fragments.ContactFragment;
import com.Solnerex.ProDeafMovel.UI.Fragments.SurveyFragment;
import com.Solnerex.ProDeafMovel.UI.etc.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import webstub.WebServicesStandIn;

public class WebFormsTest extends AppTest {
    /**
     * The folder is new for each test, so the files start missing and stored() gives an empty
     * string.
     */
    @Rule
    public TemporaryFolder store = new TemporaryFolder();
    private WebServicesStandIn server;

    @Before
    public void startServer() throws Exception {
        server = WebServicesStandIn.Start(8089, new File("src/main/assets"), store.getRoot(), "1.0");
    }

    @After
    public void stopServer() {
        // A test may already have stopped the server; nulling the field makes the second call,
        // from @After, skip the stop.
        if (server != null)
            server.Stop();
        server = null;
    }

    private String stored(String name) throws Exception {
        File file = new File(store.getRoot(), name);
        // A file the server never wrote reads as an empty string, so "" means nothing was stored.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    private ContactFragment openContact() {
        startIn("pt_BR");
        // Opens the contact screen through the drawer; the cast requires it to be the current
        // fragment afterwards.
        activity.onNavigationDrawerItemSelected(Screens.Contact);
        return (ContactFragment) ProDeafFragment.currentFragment;
    }

    private void fill(ContactFragment form, String name, String email, String message) {
        form.txtName.setText(name);
        form.txtEmail.setText(email);
        form.txtMessage.setText(message);
    }

    private void sendAndWait(ContactFragment form) throws Exception {
        // Toasts are reset so that shownToastCount counts only the reply to this send. The loading
        // dialog must be open during the request and closed once the toast shows.
        ShadowToast.reset();
        form.getView().findViewById(R.id.btnSendContact).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // Empty and bad email toasts, then the form is posted and cleared on "Sucesso".
    @Test
    public void contactChecksThenSendsTheForm() throws Exception {
        ContactFragment form = openContact();
        form.getView().findViewById(R.id.btnSendContact).performClick();
        // Validation runs before any request: empty fields, and then an address with no dot in its
        // domain, are refused with toasts, and contact.txt stays empty.
        assertEquals("Preencha todos os campos", ShadowToast.getTextOfLatestToast());
        fill(form, "Ana", "ana@mail", "Olá");
        form.getView().findViewById(R.id.btnSendContact).performClick();
        assertEquals("Email Invalido", ShadowToast.getTextOfLatestToast());
        assertEquals("", stored("contact.txt"));

        form.txtEmail.setText("ana.silva@mail.example");
        sendAndWait(form);
        assertEquals(context().getString(R.string.contato_sucesso), ShadowToast.getTextOfLatestToast());
        // The server stores the fields in its fixed order, with the subject supplied by the app,
        // and ends with a ---- line; the form is emptied after success.
        assertEquals("email_reply: ana.silva@mail.example\nnome: Ana\nassunto: Example Movel - Contato\nmensagem: Olá\n----\n",
                stored("contact.txt"));
        for (EditText field : new EditText[]{form.txtName, form.txtEmail, form.txtMessage})
            assertEquals("", field.getText().toString());

        // Leaving the screen before the reply: the reply still toasts.
        List<Runnable> request = new ArrayList<>();
        // The AsyncTask's background work is kept in request instead of run. This holds the reply
        // until after back is pressed and the fragment is detached, which getActivity() returning
        // null confirms.
        ShadowPausedAsyncTask.overrideExecutor(request::add);
        fill(form, "Ana", "ana.silva@mail.example", "Tchau");
        ShadowToast.reset();
        form.getView().findViewById(R.id.btnSendContact).performClick();
        activity.onBackPressed();
        advance(1000);
        assertNull(form.getActivity());
        // Running the held request and then idling delivers the reply, and the success toast still
        // shows with the fragment detached.
        request.get(0).run();
        idle();
        assertEquals(context().getString(R.string.contato_sucesso), ShadowToast.getTextOfLatestToast());
    }

    // The email pattern.
    @Test
    public void contactEmailPattern() {
        ContactFragment form = openContact();
        fill(form, "Ana", "", "Oi");
        for (String email : new String[]{"ana@mail.com", "ana.silva@mail-br.com.br", "ana+x@mail.com", "a_b-c@x1.io"}) {
            form.txtEmail.setText(email);
            // The address is passed as the assert message, so a failure names it.
            assertTrue(email, form.ValidateFields());
        }
        // The rejected cases are: a domain with no dot, a last label of one letter or containing a
        // digit, a space, a double @, an empty local part, a dot just before the @, and a trailing
        // dot.
        for (String email : new String[]{"ana@mail", "ana@mail.c", "ana silva@mail.com", "ana@@mail.com",
                "@mail.com", "ana.@mail.com", "ana@mail.com.", "ana@mail.c0m"}) {
            form.txtEmail.setText(email);
            assertFalse(email, form.ValidateFields());
        }
    }

    // A field the server rejects, then no server; error toast, fields kept, loading closed.
    @Test
    public void contactErrorsToastAndKeepTheFields() throws Exception {
        ContactFragment form = openContact();
        String error = context().getString(R.string.contato_erro);
        // A name of spaces passes the app's check, as the loading dialog in sendAndWait shows. The
        // server trims it and answers 400, which gives the error toast and stores nothing.
        fill(form, "  ", "ana@mail.com", "Oi");
        sendAndWait(form);
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertEquals("", stored("contact.txt"));

        // With the server stopped the request fails outright; the error toast is the same and the
        // fields keep their text.
        stopServer();
        form.txtName.setText("Ana");
        sendAndWait(form);
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertEquals("Ana", form.txtName.getText().toString());
        assertEquals("ana@mail.com", form.txtEmail.getText().toString());
    }

    private AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Each click replaces the shown dialog with the next step's dialog, so dialog() is read again
     * every time. The steps are sex, then hearing, then any number of professions, and the
     * positive button submits.
     */
    private void answer(int sex, int hearing, int... professions) {
        assertEquals("Sexo", shadowOf(dialog()).getTitle().toString());
        shadowOf(dialog()).clickOnItem(sex);
        shadowOf(dialog()).clickOnItem(hearing);
        for (int profession : professions)
            shadowOf(dialog()).clickOnItem(profession);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private boolean answered() {
        // The app marks the survey done in the "questionaire" preferences under "answered".
        return context().getSharedPreferences("questionaire", 0).getBoolean("answered", false);
    }

    /**
     * Waits for the return to home, then requires the loading dialog closed and surveyThanks as
     * the last sign opened.
     */
    private void waitHome() throws Exception {
        waitFor(() -> ProDeafFragment.currentFragment == null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        List<String> signs = sent("OpenCryptoFile");
        assertEquals("surveyThanks", signs.get(signs.size() - 1));
    }

    // Survey from help; back steps back; answers posted; ">true<" marks it answered.
    @Test
    public void surveyFromHelpStepsBackAndSubmits() throws Exception {
        startIn("pt_BR");
        activity.onNavigationDrawerItemSelected(Screens.Help);
        view(R.id.btn_questionario).performClick();
        assertTrue(ProDeafFragment.currentFragment instanceof SurveyFragment);
        // Back on the first question leaves its dialog open. Choosing item 1 moves on to the
        // hearing question, whose first item is "Surdo", and back from there returns to the first
        // question while staying on the survey screen.
        AlertDialog sex = dialog();
        activity.onBackPressed();
        assertTrue(sex.isShowing());
        shadowOf(sex).clickOnItem(1);
        assertFalse(sex.isShowing());
        assertEquals("Surdo", shadowOf(dialog()).getItems()[0].toString());
        activity.onBackPressed();
        assertTrue(ProDeafFragment.currentFragment instanceof SurveyFragment);

        // Sex item 0 gives is_man=1 and hearing item 0 gives is_deaf=1; professions 0 and 2 are
        // joined as "Estudante, Intérprete".
        answer(0, 0, 0, 2);
        waitHome();
        assertTrue(answered());
        // contains is used because the stored line also holds device and ip_address, which the
        // test does not fix.
        assertTrue(stored("survey.txt"), stored("survey.txt").contains(
                "is_deaf=1\tprofession=Estudante, Intérprete\tuser_id=\tapp_version=1.0\tis_man=1\t"));
        activity.onNavigationDrawerItemSelected(Screens.Help);
        // Once the survey is answered, the help screen hides the survey button.
        assertFalse(shown(ProDeafFragment.currentFragment.getView().findViewById(R.id.btn_questionario)));
    }

    // Nothing checked sends an empty profession; without the server it stays unanswered.
    @Test
    public void surveyWithNothingCheckedAndWithoutServer() throws Exception {
        startIn("pt_BR");
        // Opens the survey directly rather than through help.
        activity.ConfigureInternalScreen(Screens.Survey);
        // Item 1 on both questions gives 0 for is_man and is_deaf, and with no profession checked
        // that field is empty.
        answer(1, 1);
        waitHome();
        assertTrue(stored("survey.txt").contains("is_deaf=0\tprofession=\tuser_id=\tapp_version=1.0\tis_man=0\t"));

        // The flag is cleared so the next check reflects only the attempt without a server.
        context().getSharedPreferences("questionaire", 0).edit().putBoolean("answered", false).commit();
        stopServer();
        activity.ConfigureInternalScreen(Screens.Survey);
        // The flow still ends on home with surveyThanks, but with no server reply the flag stays
        // false.
        answer(0, 0, 3);
        waitHome();
        assertFalse(answered());
    }
}
