package evnenex;

public class SettingsActivity extends android.app.Activity {}
