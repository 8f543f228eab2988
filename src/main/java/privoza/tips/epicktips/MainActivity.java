/*
 * Shows one section at a time in the container, chosen from a drawer list whose row order matches
 * the cases in showSection. Every creation starts the registration service. Only a fresh start
 * picks the first section: the picks, or the messages when the intent is flagged as a notice. A
 * notice intent that reaches the already running activity also switches to the messages. The
 * section fragments call back into it to set the action bar title and the toolbar colour.
 */
package privoza.tips.epicktips;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Main screen: the toolbar, a navigation drawer with the four sections, and the shown section's
 * fragment. Started with the extra "notification" = "notice" it shows the messages.
 */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Index of the messages row in sections, shared by the drawer and by notice intents.
     */
    private static final int SECTION_MESSAGES = 3;

    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private String[] sections;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        // The toggle puts the drawer button in the toolbar. syncState matches its icon to whether
        // the drawer is open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.Open_navigation, R.string.Close_navigation);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        // The array order is the drawer order and must stay in step with the positions handled in
        // showSection.
        sections = new String[]{getString(R.string.Picks), getString(R.string.Tipsters), getString(R.string.Premium_tipsters), getString(R.string.Messages)};
        ListView navigation = (ListView) findViewById(R.id.navigation);
        navigation.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, sections));
        navigation.setOnItemClickListener(this);

        // Nothing else starts the device registration, which fetches the push token and sends it.
        startService(new Intent(this, RegistrationIntentService.class));

        // On recreation the fragment manager restores the fragment that was shown, so no section
        // is chosen here.
        if (savedInstanceState == null) {
            showSection(isNoticeIntent(getIntent()) ? SECTION_MESSAGES : 0);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents without the notice flag leave the shown section as it is.
        if (isNoticeIntent(intent)) {
            showSection(SECTION_MESSAGES);
        }
    }

    private boolean isNoticeIntent(@NonNull Intent intent) {
        // Comparing from the literal side means an intent lacking the extra gives false rather
        // than throwing.
        return "notice".equals(intent.getStringExtra("notification"));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        showSection(position);
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    private void showSection(int position) {
        final Fragment fragment;
        // Positions 1 and 2 give the same fragment, with premium off and on. 3 gives the messages,
        // and 0 falls to the default picks.
        switch (position) {
            case 1:
                fragment = TipstersFragment.newInstance(false);
                break;
            case 2:
                fragment = TipstersFragment.newInstance(true);
                break;
            case SECTION_MESSAGES:
                fragment = NoticesFragment.newInstance();
                break;
            default:
                fragment = TipsFragment.newInstance();
        }
        // The title is looked up in sections, so the position must be 0 to 3.
        switchFragment(fragment, sections[position]);
    }

    /**
     * Called by each section's fragment when it attaches, with its title's string resource.
     */
    public void onSectionAttached(@StringRes int title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * The premium tipsters section has a toolbar colour of its own.
     */
    public void setToolbarPremiumMode(boolean premium) {
        toolbar.setBackgroundColor(ContextCompat.getColor(this, premium ? R.color.colorPremium : R.color.colorPrimary));
    }

    public void switchFragment(@NonNull Fragment fragment, String title) {
        // commit is asynchronous, so the new fragment fills the container only once the main
        // looper runs, while the title changes straight away.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        getSupportActionBar().setTitle(title);
    }
}
