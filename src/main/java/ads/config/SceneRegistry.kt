/*
 * Builds name lookups from the current AdConfigLoader config. Each scene is stored under its name,
 * and the unit whose auid equals the scene's unit field is also stored under the scene name.
 * Lookups return null until indexConfig has run.
 */
package ads.config

object SceneRegistry {
    private val sceneMapLazy = lazy { HashMap<String?, AdScene?>() }
    private val unitMapLazy = lazy { HashMap<String?, AdUnit?>() }
    /**
     * The lazy delegates create each map on first access.
     */
    private val sceneMap: HashMap<String?, AdScene?> by sceneMapLazy
    private val unitMap: HashMap<String?, AdUnit?> by unitMapLazy

    fun getScene(name: String): AdScene? {
        return sceneMap[name]
    }

    fun getUnit(name: String): AdUnit? {
        return unitMap[name]
    }

    /**
     * Entries are added or overwritten but never removed. A scene dropped from a newer config
     * therefore stays in the maps.
     */
    fun indexConfig() {
        val config = AdConfigLoader.instance.getCurrentConfig()

        config?.scenes?.let { sceneList ->
            sceneList.forEach { scene ->
                sceneMap[scene?.name] = scene
                AdConfigLoader.instance.getCurrentConfig()?.units?.forEach { unit ->
                    if (unit?.auid == scene?.unit) {
                        unitMap[scene?.name] = unit
                    }
                }
            }
        }
    }
}
