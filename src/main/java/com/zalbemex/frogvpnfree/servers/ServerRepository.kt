/*
 * Supplies a generated country and city list, a fetched list of Cot items, per-URL Woll lists, and
 * downloads of Woll files, caching each in memory. The country list is built once from string
 * resources when the repository is created. Cots and Woll lists are fetched with Retrofit on first
 * request, and later calls get the cached lists. downloadWollImage saves a file under the app's
 * files directory with PRDownloader. It reports cancel, progress, error and completion through
 * Callback.onSuccess, so the caller reads the Woll's progress and savedImage to tell these apart.
 */
package com.zalbemex.frogvpnfree.servers

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.zalbemex.frogvpnfree.R
import com.zalbemex.frogvpnfree.network.Callback
import com.zalbemex.frogvpnfree.network.CatalogApi
import com.zalbemex.frogvpnfree.data.model.Cot
import com.zalbemex.frogvpnfree.data.model.Country
import com.zalbemex.frogvpnfree.data.model.Woll
import com.zalbemex.frogvpnfree.f.AndroidExtensionsKt as ResourceUtils
import com.zalbemex.frogvpnfree.f.ServerSetting
import com.downloader.Error
import com.downloader.OnCancelListener
import com.downloader.OnDownloadListener
import com.downloader.OnProgressListener
import com.downloader.PRDownloader
import com.downloader.Progress
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import java.io.File

class ServerRepository(private var context: Context,
                       private val keyStorage: SettingsStore,
                       private val wollService: CatalogApi) {

    /**
     * Mixed list of Country entries for countries and their cities, with null entries as
     * separators; built once by loadCountries.
     */
    private val countries = ArrayList<Any?>()
    val cots = ArrayList<Cot>()
    /**
     * Keyed by request URL; an entry is written only after a successful parse, so a failed URL is
     * fetched again on the next call.
     */
    val wollCache = hashMapOf<String, List<Woll>>()

    init {
        countries.clear()
        loadCountries()
    }

    fun downloadWollImage(woll: Woll, loadingListener: Callback) {
        /** check if wall exist or not  */
        val filePath = File(context.filesDir.absolutePath, woll.link)

        // The canonical target path must lie inside filesDir; a link that resolves outside it,
        // such as one with "..", gets progress -1 and nothing is downloaded.
        val baseDir = context.filesDir.canonicalFile
        if (!filePath.canonicalPath.startsWith(baseDir.path + File.separator)) {
            woll.progress = -1
            loadingListener.onSuccess(woll)
            return
        }

        // An already saved file is reused without a new download.
        if (filePath.exists()) {
            woll.savedImage = filePath.absolutePath
            loadingListener.onSuccess(woll)
        } else {
            // Directory part of the target path, created first so the downloader can write into
            // it; for example, files/a/b.jpg gives files/a.
            val dir = filePath.absolutePath.substring(0, filePath.absolutePath.lastIndexOf("/"))
            File(dir).mkdirs()

            with(PRDownloader.download(ServerSetting.url("http://203.0.113.10/") + woll.link, dir,
                filePath.name
            )) {
                setTag(woll.link)
                build().apply {
                    setOnCancelListener(WollDownloadDone(woll, loadingListener))
                    setOnProgressListener(WollDownloadProgress(woll, loadingListener))
                    start(
                        WollDownloadResult(
                        woll,
                        loadingListener,
                        filePath
                    )
                    )
                }
            }
        }
    }

    private class WollDownloadDone(private val woll: Woll,
                                   private val loadingListener: Callback) : OnCancelListener {
        override fun onCancel() {
            woll.progress = -1
            loadingListener.onSuccess(woll)
        }
    }

    private class WollDownloadProgress(private val woll: Woll,
                                       private val loadingListener: Callback) : OnProgressListener {
        override fun onProgress(progress: Progress) {
            // Percentage from byte counts, multiplied before dividing in Long arithmetic; for
            // example, 250 of 1000 bytes gives 25.
            woll.progress = (progress.currentBytes * 100 / progress.totalBytes).toInt()
            loadingListener.onSuccess(woll)
        }
    }

    private class WollDownloadResult(private val woll: Woll,
                                     private val loadingListener: Callback,
                                     private val file: File) : OnDownloadListener {
        override fun onDownloadComplete() {
            // Completion is posted one second later on the current thread's looper; myLooper()
            // must be non-null, so this callback has to run on a looper thread.
            Handler(Looper.myLooper()!!).postDelayed({
                woll.savedImage = file.absolutePath
                loadingListener.onSuccess(woll)
            }, 1000)
        }

        override fun onError(error: Error) {
            woll.progress = -1
            loadingListener.onSuccess(woll)
        }
    }

    fun loadCots(loadingListener: Callback) {
        // A cache hit answers synchronously, and a fetch answers later on the Retrofit callback.
        if(cots.isNotEmpty()) {
            loadingListener.onSuccess(cots)
        } else {
            wollService.fetchCatalog().enqueue(object : retrofit2.Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    loadingListener.onFailure()
                }

                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    try {
                        val listType = object: TypeToken<List<Cot>>() {}
                        // A null body or malformed JSON throws and ends in onFailure.
                        val tempList: List<Cot> = Gson().fromJson(response.body()!!.string(), listType.type)

                        for (index in tempList.indices) {
                            tempList[index].position = index
                        }

                        // Replaced only after a successful parse, so after a failure the list
                        // stays empty and the next call fetches again.
                        cots.clear()
                        cots.addAll(tempList)

                        loadingListener.onSuccess(tempList)
                    } catch (e: Throwable) {
                        loadingListener.onFailure()
                    }
                }
            })
        }
    }

    /**
     * Builds the list only while it is empty and always returns the same shared instance.
     */
    fun loadCountries(): ArrayList<Any?> {
        if (countries.isEmpty()) {
            /** Get localized order countries */
            val countriesItems = context.resources.getStringArray(R.array.countries_array)
            val countriesLocales = context.resources.getStringArray(R.array.countries_code_array)

            // Reads the names array and the codes array by the same index, so the codes array
            // needs at least as many entries.
            countriesItems.forEachIndexed { index: Int, country: String ->
                /** Add country to servers's tree */
                val countryLocale = countriesLocales[index]
                val country1 = Country()

                country1.apply {
                    identificator = index
                    title = country
                    locale = countryLocale
                }

                countries.add(country1)

                // Entry 0 gets no cities; every other country is followed by seven generated city
                // entries.
                if (index != 0) {
                    // Cities come from a string array named after the locale code, for example
                    // "xx_array" for locale "xx".
                    val citiesOfCountry = ResourceUtils.getStringArrayResource(context, "${countryLocale}_array")
                    val citiesList = ArrayList<Country>()
                    val citiesUid = hashSetOf<Int>()
                    val drawables = arrayOf(
                        R.drawable.ic_latency_3,
                        R.drawable.ic_latency_4)

                    // Repeats until there are seven distinct uids; the city array must not be
                    // empty, or indices.random() throws.
                    while (citiesList.size < 7) {
                        val cityIndex = citiesOfCountry.indices.random()
                        val latencyIndex = (0..99).random()
                        // Packs country, city and a random number into the uid: country 2, city 3
                        // and random value 45 give 2000 + 300 + 45 = 2345.
                        val cityUid = (country1.identificator * 1000) + (cityIndex * 100) + latencyIndex

                        if (!citiesUid.contains(cityUid)) {
                            citiesUid.add(cityUid)

                            citiesList.add(Country().apply {
                                identificator = cityUid
                                // Title is the city name followed by its uid, for example "Name -
                                // 2345".
                                title = "${citiesOfCountry[cityIndex]} - $cityUid"
                                latencyDrawable = drawables.random()
                                locale = country1.locale
                            })
                        }
                    }

                    countries.addAll(citiesList)
                }

                // Insert a null separator entry
                if (index == 1 || index == 3) {
                    // Separators follow country 1 and country 3, after their cities.
                    countries.add(null)
                }
            }

            // A stored selection with a positive identificator is reset to countries[0], which is
            // always the index-0 country.
            if (keyStorage.country.identificator > 0) {
                keyStorage.country = countries[0] as Country
            }
        }

        return countries
    }

    fun loadWolls(url: String, loadingListener: Callback) {
        // Uses the same cache-or-fetch pattern as loadCots, keyed by url.
        if(!wollCache.containsKey(url)) {
            wollService.fetchPath(url).enqueue(object :
                retrofit2.Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    try {
                        val listType = object: TypeToken<List<Woll>>() {}
                        val tempList: List<Woll> = Gson().fromJson(response.body()!!.string(), listType.type)

                        for (index in tempList.indices) {
                            tempList[index].position = index
                        }

                        wollCache[url] = tempList

                        loadingListener.onSuccess(tempList)
                    } catch (e: Throwable) {
                        loadingListener.onFailure()
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    loadingListener.onFailure()
                }
            }
            )
        } else {
            // Cache hit: answers synchronously with the stored list.
            loadingListener.onSuccess(wollCache[url]!!)
        }
    }
}
