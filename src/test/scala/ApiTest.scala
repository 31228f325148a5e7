/*
 * Drives the whole HTTP API through Play's router against one application built from the default
 * configuration. Each request checks both status and body exactly. Every request goes through
 * check. The tests share the application and so the engine's committed mentions, which is why
 * @label patterns depend on commits made earlier in the same test.
 */
import java.nio.file.{Files, Paths}
import org.junit.Assert.assertEquals
import org.junit.Test
import play.api.inject.guice.GuiceApplicationBuilder
import play.api.libs.json.Json
import play.api.test.FakeRequest
import play.api.test.Helpers._

object ApiTest {
  /**
   * Built once and shared by all test methods, so engine state persists between them.
   */
  val app = new GuiceApplicationBuilder().build()
}

class ApiTest {
  import ApiTest.app

  /** Asserts the status and body of a GET, or of a POST of the given JSON. */
  def check(uri: String, body: String, code: Int = OK, post: String = null): Unit = {
    val req = FakeRequest(if (post == null) GET else POST, uri)
    // get fails the test when no route matches the URI.
    val res = (if (post == null) route(app, req) else route(app, req.withJsonBody(Json.parse(post)))).get
    // Comparing status and body as one tuple makes a failure report both.
    assertEquals((code, body), (status(res), contentAsString(res)(defaultAwaitTimeout, app.materializer)))
  }

  def file(path: String): String = new String(Files.readAllBytes(Paths.get(path)))

  /**
   * Rule b matches only after rule a has committed its C mentions; rule z finds nothing, so no
   * result names it.
   */
  val rules = """{"rules":[{"name":"a","label":"C","pattern":"Dogs"},{"name":"b","label":"E","pattern":"@C eat"},""" +
    """{"name":"z","label":"Z","pattern":"zebra"}]}"""

  @Test def pagesAndAssets(): Unit = {
    check("/", "", SEE_OTHER)
    check("/api", views.html.api().body)
    check("/favicon.ico", file("src/main/resources/public/images/favicon.ico"))
    assertEquals("/favicon.ico", controllers.routes.Assets.at("images/favicon.ico").url)
    assertEquals("/api/sentence?sentenceId=1", controllers.routes.OdinsonController.sentenceJsonForSentId(1, None).url)
  }

  @Test def lookUps(): Unit = {
    check("/api/numdocs", "3")
    check("/api/corpus", """{"numDocs":3,"numParentDocs":2,"fields":["tag","word"]}""")
    check("/api/buildinfo", """{"name":"corpus-api","version":"1.0.0","scalaVersion":"2.13.18","playVersion":"2.9.6"}""")
    check("/api/config", """{"dir":"data","pageSize":10}""")
    check("/api/dependencies-vocabulary", """["dobj","nsubj"]""")
    check("/api/tags-vocabulary?pretty=true", """[ "NN", "NNS", "VBP" ]""")
    val d2 = Json.parse(file("data/d2.json"))
    check("/api/parent/by-sentence-id?sentenceId=2", d2.toString)
    check("/api/sentence?sentenceId=2", (d2 \ "sentences" \ 0).get.toString)
    check("/api/metadata/by-document-id?documentId=d1", """{"year":"2019"}""")
    check("/api/metadata/by-sentence-id?sentenceId=9", "no such id", NOT_FOUND)
  }

  @Test def patternsAndGrammars(): Unit = {
    val q = "/api/execute/pattern?odinsonQuery="
    val hit = """{"totalHits":1,"scoreDocs":[{"sentenceId":%d,"score":1,"matches":[{"start":%d,"end":%d}]}]}"""
    // The query is a URL-encoded [tag=NNS]. Paging after sentence 1 at score 2 keeps the score-2
    // hit in sentence 2 and the score-1 hit in sentence 0, while totalHits stays 3.
    check(q + "%5Btag%3DNNS%5D&prevDoc=1&prevScore=2", """{"totalHits":3,"scoreDocs":[{"sentenceId":2,"score":2,"matches":""" +
      """[{"start":0,"end":1},{"start":2,"end":3}]},{"sentenceId":0,"score":1,"matches":[{"start":0,"end":1}]}]}""")
    check(q + "cats&parentQuery=year:2020", hit.format(2, 2, 3))
    // Committing Dogs under label D lets the next query, @D eat, match tokens 0 to 2.
    check(q + "Dogs&commit=true&label=D", hit.format(1, 0, 1))
    check(q + "@D+eat", hit.format(1, 0, 2))
    // Without its closing bracket, the constraint fits no pattern form, giving 400.
    check(q + "%5Btag%3DNN", "malformed pattern constraint: [tag=NN", BAD_REQUEST)
    check("/api/execute/grammar", """[{"sentenceId":1,"label":"C","foundBy":"a","start":0,"end":1},""" +
      """{"sentenceId":1,"label":"E","foundBy":"b","start":0,"end":2}]""", OK, rules)
    // An empty object has no rules array.
    check("/api/execute/grammar", "malformed rules", BAD_REQUEST, "{}")
  }

  @Test def statistics(): Unit = {
    // Reversed alphabetical order puts lowercase before uppercase; ranks 1 and 2 are kept, each 40
    // percent of all matching tokens.
    check("/api/term-freq?field=word&group=tag&filter=%5BCc%5D.*&order=alpha&reverse=true&min=1&max=2&scale=percent",
      """[{"term":"cats","group":"NNS","frequency":40},{"term":"Cats","group":"NNS","frequency":40}]""")
    // An unclosed parenthesis is an invalid regex, reported with Java's own message.
    check("/api/term-freq?field=word&filter=%28", "Unclosed group near index 1\n(", BAD_REQUEST)
    val h = "/api/term-hist?field=word&bins="
    // Geometric edges over counts 1 to 2 put the middle edge at the square root of 2.
    check(h + "2&xLogScale=true", """[{"x0":1,"x1":1.4142135623730951,"y":3},{"x0":1.4142135623730951,"x1":2,"y":3}]""")
    // equalProbability overrides xLogScale, and the closed last bin from 2 to 2 still counts the
    // values equal to 2.
    check(h + "2&equalProbability=true&xLogScale=true", """[{"x0":1,"x1":2,"y":3},{"x0":2,"x1":2,"y":3}]""")
    check(h + "0", "requirement failed: bins must be at least 1", BAD_REQUEST)
    check("/api/rule-freq", """[{"term":"a","frequency":1},{"term":"b","frequency":1}]""", OK, rules)
    // Two rules with one mention each give counts 1 and 1; all ten default bins span 1 to 1, and
    // only the closed last bin counts them.
    check("/api/rule-hist", "[" + """{"x0":1,"x1":1,"y":0},""" * 9 + """{"x0":1,"x1":1,"y":2}]""", OK, rules)
  }
}
