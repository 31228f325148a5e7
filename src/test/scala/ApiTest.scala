import java.nio.file.{Files, Paths}
import org.junit.Assert.assertEquals
import org.junit.Test
import play.api.inject.guice.GuiceApplicationBuilder
import play.api.libs.json.Json
import play.api.test.FakeRequest
import play.api.test.Helpers._

object ApiTest {
  val app = new GuiceApplicationBuilder().build()
}

class ApiTest {
  /** Asserts the status and body of a GET, or of a POST when a JSON body is given. */
  def check(uri: String, code: Int, body: String, post: String = null): Unit = {
    val req = FakeRequest(if (post == null) GET else POST, uri)
    val res = (if (post == null) route(ApiTest.app, req) else route(ApiTest.app, req.withJsonBody(Json.parse(post)))).get
    assertEquals((code, body), (status(res), contentAsString(res)(defaultAwaitTimeout, ApiTest.app.materializer)))
  }

  def file(path: String): String = new String(Files.readAllBytes(Paths.get(path)))

  @Test def pagesAndAssets(): Unit = {
    check("/", SEE_OTHER, "")
    check("/api", OK, views.html.api().body)
    check("/favicon.ico", OK, file("src/main/resources/public/images/favicon.ico"))
    assertEquals("/favicon.ico", controllers.routes.Assets.at("images/favicon.ico").url)
    assertEquals("/api/term-hist?field=tag&bins=2", controllers.routes.OdinsonController.termHist("tag", Some(2), None, None, None).url)
  }

  @Test def lookUps(): Unit = {
    check("/api/numdocs", OK, "3")
    check("/api/corpus", OK, """{"numDocs":3,"numParentDocs":2,"fields":["tag","word"]}""")
    check("/api/buildinfo", OK, """{"name":"corpus-api","version":"1.0.0","scalaVersion":"2.13.18","playVersion":"2.9.6"}""")
    check("/api/config", OK, """{"dir":"data","pageSize":10}""")
    check("/api/dependencies-vocabulary", OK, """["dobj","nsubj","punct"]""")
    check("/api/tags-vocabulary?pretty=true", OK, """[ ".", "NN", "NNS", "VBP" ]""")
    val d2 = Json.parse(file("data/d2.json"))
    check("/api/parent/by-sentence-id?sentenceId=2", OK, d2.toString)
    check("/api/sentence?sentenceId=2", OK, (d2 \ "sentences" \ 0).get.toString)
    check("/api/metadata/by-document-id?documentId=d1", OK, """{"year":"2019"}""")
    check("/api/metadata/by-sentence-id?sentenceId=9", NOT_FOUND, "no such id")
  }
}
