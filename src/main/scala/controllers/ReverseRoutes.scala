/*
 * Builds reverse routes: each method turns typed arguments into a Play Call holding an HTTP method
 * and a URL for one endpoint, so callers can link to routes without writing paths by hand. Every
 * class takes a by-name prefix, which is read again on each call, and joins it to a fixed path
 * through _defaultPrefix. That method inserts a slash only when the prefix lacks one. Optional
 * query arguments are rendered through QueryStringBindable and passed to queryString, which drops
 * empty pieces, so an option left as None does not appear in the URL. No state is kept between
 * calls.
 */
import play.api.mvc.Call
import play.core.routing.ReverseRouteContext

package controllers {

  /**
   * Only one route is built here, a GET to the "api" path; because the prefix is by-name, a
   * changed prefix shows up in later calls.
   */
  class ReverseOpenApiController(_prefix: => String) {

    /**
     * Gives the separator between prefix and path: prefix "/" gives "", so openAPI yields "/api",
     * while prefix "/app" gives "/", so openAPI yields "/app/api"; an empty prefix also gives "/".
     */
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

    def openAPI(): Call = {
      
      Call("GET", _prefix + { _defaultPrefix } + "api")
    }
  
  }

  class ReverseAssets(_prefix: => String) {

    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

    /**
     * Always builds a GET Call; the match picks the URL shape from the file argument.
     */
    def at(file:String): Call = {
      
      (file: @unchecked) match {
      
        // The favicon path is matched by exact text and mapped to the top-level "favicon.ico" path
        // instead of one under "assets/"; with prefix "/", at("images/favicon.ico") gives
        // "/favicon.ico".
        case (file) if file == "images/favicon.ico" =>
          // Keeps this route's fixed file value in an implicit context; the trailing reference
          // forces the lazy value to be built.
          implicit lazy val _rrc = new play.core.routing.ReverseRouteContext(Map(("file", "images/favicon.ico"))); _rrc
          Call("GET", _prefix + { _defaultPrefix } + "favicon.ico")
      
        case (file) =>
          // Any other file goes under "assets/", its text turned into path form by the String
          // PathBindable; with prefix "/", at("main.css") gives "/assets/main.css".
          Call("GET", _prefix + { _defaultPrefix } + "assets/" + implicitly[play.api.mvc.PathBindable[String]].unbind("file", file))
      
      }
      
    }
  
  }

  /**
   * GET routes here carry their arguments as query parameters, in the order the parameters are
   * declared.
   */
  class ReverseOdinsonController(_prefix: => String) {

    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

    /**
     * The empty route context comes from the import, and the pretty flag is the only query option:
     * with prefix "/", corpusInfo(None) gives "/api/corpus" and corpusInfo(Some(true)) gives
     * "/api/corpus?pretty=true".
     */
    def corpusInfo(pretty:Option[Boolean]): Call = {
      import ReverseRouteContext.empty
      Call("GET", _prefix + { _defaultPrefix } + "api/corpus" + play.core.routing.queryString(List(Some(implicitly[play.api.mvc.QueryStringBindable[Option[Boolean]]].unbind("pretty", pretty)))))
    }
  
    /**
     * Each POST route takes no arguments and adds no query string.
     */
    def ruleFreq(): Call = {
      
      Call("POST", _prefix + { _defaultPrefix } + "api/rule-freq")
    }
  
    /**
     * The documentId argument is required, so it always appears in the URL:
     * getParentDocJsonByDocumentId("d1", None) gives "/api/parent/by-document-id?documentId=d1"
     * with prefix "/".
     */
    def getParentDocJsonByDocumentId(documentId:String, pretty:Option[Boolean]): Call = {
      import ReverseRouteContext.empty
      Call("GET", _prefix + { _defaultPrefix } + "api/parent/by-document-id" + play.core.routing.queryString(List(Some(implicitly[play.api.mvc.QueryStringBindable[String]].unbind("documentId", documentId)), Some(implicitly[play.api.mvc.QueryStringBindable[Option[Boolean]]].unbind("pretty", pretty)))))
    }
  
    def dependenciesVocabulary(pretty:Option[Boolean]): Call = {
      import ReverseRouteContext.empty
      Call("GET", _prefix + { _defaultPrefix } + "api/dependencies-vocabulary" + play.core.routing.queryString(List(Some(implicitly[play.api.mvc.QueryStringBindable[Option[Boolean]]].unbind("pretty", pretty)))))
    }
  
    def numDocs(): Call = {
      
      Call("GET", _prefix + { _defaultPrefix } + "api/numdocs")
    }
  
    def executeGrammar(): Call = {
      
      Call("POST", _prefix + { _defaultPrefix } + "api/execute/grammar")
    }
  
    def getMetadataJsonByDocumentId(documentId:String, pretty:Option[Boolean]): Call = {
      import ReverseRouteContext.empty
      Call("GET", _prefix + { _defaultPrefix } + "api/metadata/by-document-id" + play.core.routing.queryString(List(Some(implicitly[play.api.mvc.QueryStringBindable[String]].unbind("documentId", documentId)), Some(implicitly[play.api.mvc.QueryStringBindable[Option[Boolean]]].unbind("pretty", pretty)))))
    }
  
    def tagsVocabulary(pretty:Option[Boolean]): Call = {
      import ReverseRouteContext.empty
      Call("GET", _prefix + { _defaultPrefix } + "api/tags-vocabulary" + play.core.routing.queryString(List(Some(implicitly[play.api.mvc.QueryStringBindable[Option[Boolean]]].unbind("pretty", pretty)))))
    }
  
    def buildInfo(pretty:Option[Boolean]): Call = {
      import ReverseRouteContext.empty
      Call("GET", _prefix + { _defaultPrefix } + "api/buildinfo" + play.core.routing.queryString(List(Some(implicitly[play.api.mvc.QueryStringBindable[Option[Boolean]]].unbind("pretty", pretty)))))
    }
  
    /**
     * Only field is required; each of the eight options that is None is dropped, so
     * termFreq("word", None, None, None, None, Some(10), None, None, None) gives
     * "/api/term-freq?field=word&max=10".
     */
    def termFreq(field:String, group:Option[String], filter:Option[String], order:Option[String], min:Option[Int], max:Option[Int], scale:Option[String], reverse:Option[Boolean], pretty:Option[Boolean]): Call = {
      import ReverseRouteContext.empty
      Call("GET", _prefix + { _defaultPrefix } + "api/term-freq" + play.core.routing.queryString(List(Some(implicitly[play.api.mvc.QueryStringBindable[String]].unbind("field", field)), Some(implicitly[play.api.mvc.QueryStringBindable[Option[String]]].unbind("group", group)), Some(implicitly[play.api.mvc.QueryStringBindable[Option[String]]].unbind("filter", filter)), Some(implicitly[play.api.mvc.QueryStringBindable[Option[String]]].unbind("order", order)), Some(implicitly[play.api.mvc.QueryStringBindable[Option[Int]]].unbind("min", min)), Some(implicitly[play.api.mvc.QueryStringBindable[Option[Int]]].unbind("max", max)), Some(implicitly[play.api.mvc.QueryStringBindable[Option[String]]].unbind("scale", scale)), Some(implicitly[play.api.mvc.QueryStringBindable[Option[Boolean]]].unbind("reverse", reverse)), Some(implicitly[play.api.mvc.QueryStringBindable[Option[Boolean]]].unbind("pretty", pretty)))))
    }
  
    def ruleHist(): Call = {
      
      Call("POST", _prefix + { _defaultPrefix } + "api/rule-hist")
    }
  
    /**
     * The field argument is always emitted, and bins, equalProbability, xLogScale and pretty
     * appear after it only when they are set.
     */
    def termHist(field:String, bins:Option[Int], equalProbability:Option[Boolean], xLogScale:Option[Boolean], pretty:Option[Boolean]): Call = {
      import ReverseRouteContext.empty
      Call("GET", _prefix + { _defaultPrefix } + "api/term-hist" + play.core.routing.queryString(List(Some(implicitly[play.api.mvc.QueryStringBindable[String]].unbind("field", field)), Some(implicitly[play.api.mvc.QueryStringBindable[Option[Int]]].unbind("bins", bins)), Some(implicitly[play.api.mvc.QueryStringBindable[Option[Boolean]]].unbind("equalProbability", equalProbability)), Some(implicitly[play.api.mvc.QueryStringBindable[Option[Boolean]]].unbind("xLogScale", xLogScale)), Some(implicitly[play.api.mvc.QueryStringBindable[Option[Boolean]]].unbind("pretty", pretty)))))
    }
  
    /**
     * The sentence id is an Int, rendered as decimal text: sentenceJsonForSentId(42, None) gives
     * "/api/sentence?sentenceId=42".
     */
    def sentenceJsonForSentId(sentenceId:Int, pretty:Option[Boolean]): Call = {
      import ReverseRouteContext.empty
      Call("GET", _prefix + { _defaultPrefix } + "api/sentence" + play.core.routing.queryString(List(Some(implicitly[play.api.mvc.QueryStringBindable[Int]].unbind("sentenceId", sentenceId)), Some(implicitly[play.api.mvc.QueryStringBindable[Option[Boolean]]].unbind("pretty", pretty)))))
    }
  
    def getParentDocJsonBySentenceId(sentenceId:Int, pretty:Option[Boolean]): Call = {
      import ReverseRouteContext.empty
      Call("GET", _prefix + { _defaultPrefix } + "api/parent/by-sentence-id" + play.core.routing.queryString(List(Some(implicitly[play.api.mvc.QueryStringBindable[Int]].unbind("sentenceId", sentenceId)), Some(implicitly[play.api.mvc.QueryStringBindable[Option[Boolean]]].unbind("pretty", pretty)))))
    }
  
    def configInfo(pretty:Option[Boolean]): Call = {
      import ReverseRouteContext.empty
      Call("GET", _prefix + { _defaultPrefix } + "api/config" + play.core.routing.queryString(List(Some(implicitly[play.api.mvc.QueryStringBindable[Option[Boolean]]].unbind("pretty", pretty)))))
    }
  
    /**
     * Unlike the other GET routes, this one builds a context that fixes "enriched" to false
     * instead of importing the empty one. The query text is the only required parameter. prevDoc
     * and prevScore are emitted as Int and Float text only when they are given.
     */
    def runQuery(odinsonQuery:String, parentQuery:Option[String], label:Option[String], commit:Option[Boolean], prevDoc:Option[Int], prevScore:Option[Float], pretty:Option[Boolean]): Call = {
      implicit lazy val _rrc = new play.core.routing.ReverseRouteContext(Map(("enriched", false))); _rrc
      Call("GET", _prefix + { _defaultPrefix } + "api/execute/pattern" + play.core.routing.queryString(List(Some(implicitly[play.api.mvc.QueryStringBindable[String]].unbind("odinsonQuery", odinsonQuery)), Some(implicitly[play.api.mvc.QueryStringBindable[Option[String]]].unbind("parentQuery", parentQuery)), Some(implicitly[play.api.mvc.QueryStringBindable[Option[String]]].unbind("label", label)), Some(implicitly[play.api.mvc.QueryStringBindable[Option[Boolean]]].unbind("commit", commit)), Some(implicitly[play.api.mvc.QueryStringBindable[Option[Int]]].unbind("prevDoc", prevDoc)), Some(implicitly[play.api.mvc.QueryStringBindable[Option[Float]]].unbind("prevScore", prevScore)), Some(implicitly[play.api.mvc.QueryStringBindable[Option[Boolean]]].unbind("pretty", pretty)))))
    }
  
    def getMetadataJsonBySentenceId(sentenceId:Int, pretty:Option[Boolean]): Call = {
      import ReverseRouteContext.empty
      Call("GET", _prefix + { _defaultPrefix } + "api/metadata/by-sentence-id" + play.core.routing.queryString(List(Some(implicitly[play.api.mvc.QueryStringBindable[Int]].unbind("sentenceId", sentenceId)), Some(implicitly[play.api.mvc.QueryStringBindable[Option[Boolean]]].unbind("pretty", pretty)))))
    }
  
  }

  class ReverseDefault(_prefix: => String) {

    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

    /**
     * Returns the prefix alone, with no separator or path appended, so prefix "/" gives a GET to
     * "/"; the context records the route's fixed "to" value of "/api".
     */
    def redirect(): Call = {
      implicit lazy val _rrc = new play.core.routing.ReverseRouteContext(Map(("to", "/api"))); _rrc
      Call("GET", _prefix)
    }
  
  }


}
