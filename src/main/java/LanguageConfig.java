/**
 * Single shared holder of language settings: three public flags and languageIndex.
 * getLanguageSuffix maps indices 0..4 to fixed suffix strings and returns null for any other
 * index; getLanguageCount reports 5.
 */
public final class LanguageConfig {

	public static final int DEFAULT_PRIORITY = 100;

	public boolean enabledA = true, enabledB = true, currenciesStale = true;

	// The index of the active language
	public int languageIndex;
	
	/**
	 * Constructor for singleton instance.
	 */
	private LanguageConfig() {
		init();
	}
	
	String getLanguageSuffix() {
		switch (languageIndex) {
			case 0: return new String("_en");
			case 1: return new String("_de");
			case 2: return new String("_es");
			case 3: return new String("_fr");
			case 4: return new String("_it");
		}
		
		return null;
	}
	 
	int getLanguageCount() {
		return 5;
	}
	
	private void init() {
	}

	public static final LanguageConfig INSTANCE = new LanguageConfig();
	
}
