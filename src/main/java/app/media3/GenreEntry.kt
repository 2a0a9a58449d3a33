/*
 * Holds one genre item's id, image, keyword, name code, cache lifetime and category. Six
 * constructors each fill a different subset and set the rest to empty strings, -1 or -1L.
 */
package app.media3

class GenreEntry {
	
	var genreId: Int
	val nameCode: String
	var image: String
	var keyword: String?
	val cacheTtl: Long
	val category: String?
	
	constructor (genreId: Int, cacheTtl: Long, category: String?) {
		this.nameCode = ""
		this.genreId = genreId
		this.image = ""
		this.keyword = ""
		this.cacheTtl = cacheTtl
		this.category = category
	}
	
	constructor (genreId: Int, image: String) {
		this.nameCode = ""
		this.keyword = ""
		this.cacheTtl = -1L
		this.category = ""
		this.genreId = genreId
		this.image = image
	}
	
	constructor (genreId: Int, image: String, keyword: String) {
		this.nameCode = ""
		this.cacheTtl = -1L
		this.category = ""
		this.genreId = genreId
		this.image = image
		this.keyword = keyword
	}
	
	constructor (genreId: Int, nameCode: String, image: String, keyword: String?) {
		this.cacheTtl = -1L
		this.category = ""
		this.genreId = genreId
		this.nameCode = nameCode
		this.image = image
		this.keyword = keyword
	}
	
	/**
	 * Fills the entry from AppConfig by name code. The cache lifetime is 3600 × 11 × 1000 =
	 * 39,600,000 ms, which is eleven hours, and the category is dl_genre.
	 */
	constructor (nameCode: String) {
		this.genreId = -1
		this.image = ""
		this.keyword = ""
		this.nameCode = nameCode
		this.cacheTtl = (3600L * 11 * 1000 * 1)
		this.category = "dl_genre"
		image = AppConfig.getGenreItemUrl(nameCode)
		keyword = AppConfig.getGenreUrl(nameCode)
		// A name code missing from genreMap leaves genreId at -1.
		genreId = AppConfig.genreMap[nameCode] ?: -1
	}
	
	constructor (image: String, keyword: String, genreId: Int, cacheTtl: Long) {
		this.nameCode = ""
		this.category = ""
		this.genreId = genreId
		this.image = image
		this.keyword = keyword
		this.cacheTtl = cacheTtl
	}
	
}
