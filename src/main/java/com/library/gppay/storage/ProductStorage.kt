/*
 * Persists ProductInfo records as one Java-serialized LinkedHashMap in the app's files folder,
 * keyed by productId, so a later save of the same id replaces the earlier entry. Loads and
 * read-modify-write saves run under one shared lock.
 */
package com.library.gppay.storage

import android.app.Application
import com.library.gppay.bean.ProductInfo
import com.library.gppay.log.PayLogger
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * Keeps the product cache in a file of the app's files folder, keyed by productId.
 */
private const val FILE_NAME = "gppay_products"
private val lock = Any()

private fun Application.productFile() = File(filesDir, FILE_NAME)

@Suppress("UNCHECKED_CAST")
private fun Application.readProductMap(): LinkedHashMap<String, ProductInfo> {
    val file = productFile()
    if (!file.exists()) return LinkedHashMap()
    // A missing file gives an empty map; a file that can't be read or cast is logged and also
    // treated as empty, so the next save overwrites it.
    return try {
        ObjectInputStream(file.inputStream()).use { it.readObject() as LinkedHashMap<String, ProductInfo> }
    } catch (e: Exception) {
        PayLogger.error(e)
        LinkedHashMap()
    }
}

private fun Application.writeProductMap(map: LinkedHashMap<String, ProductInfo>) {
    // Errors while writing are not caught here and reach the caller of saveProductList.
    ObjectOutputStream(productFile().outputStream()).use { it.writeObject(map) }
}

fun Application.loadProducts(): List<ProductInfo> = synchronized(lock) { readProductMap().values.toList() }

fun Application.saveProduct(productInfo: ProductInfo) = saveProductList(listOf(productInfo))

fun Application.saveProductList(productInfoList: List<ProductInfo>) {
    synchronized(lock) {
        // Reading and writing inside the same lock keeps two concurrent saves from losing each
        // other's entries.
        val map = readProductMap()
        for (product in productInfoList) {
            map[product.productId] = product
        }
        writeProductMap(map)
    }
}
